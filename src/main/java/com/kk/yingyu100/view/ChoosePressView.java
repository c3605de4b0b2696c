/*
 * Lists textbook presses under a header row styled for day or night mode, and sends each tapped
 * row's Press to OnPressClickListener. setPressInfo replaces the list the adapter reads and
 * refreshes it. Each row carries its Press as a tag that getView sets again on every bind, so
 * recycled rows report the press they currently show.
 */
package com.kk.yingyu100.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.yingyu100.R;
import com.kk.yingyu100.book.db.PressStore;
import com.kk.yingyu100.utils.UiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 教材 版本 选取界面view
 */
public class ChoosePressView extends LinearLayout implements View.OnClickListener {

	private Context context;
	private LayoutInflater inflater;

	/**
	 * The header is added before setAdapter, which older Android versions require for ListView
	 * header views.
	 */
	private View headerView;
	private ListView listView;
	private PressAdapter adapter;
	private List<PressStore.Press> presses;

	private OnPressClickListener listener;

	public ChoosePressView(Context context) {
		super(context);
		init(context);
	}

	public ChoosePressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void init(Context context) {
		this.context = context;

		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.view_choose_press, this);

		listView = (ListView) findViewById(R.id.choose_press_lv);

		TextView textView_choose_press_detail = (TextView)findViewById(R.id.choose_press_detail);

		if (UiUtil.isDayMode(context)) {
		 	headerView = inflater.inflate(R.layout.view_choose_jiaochai_header,
					null);

			textView_choose_press_detail.setTextColor(this.context.getResources().getColor(R.color.text_detail_color));
		}else{
			headerView = inflater.inflate(R.layout.view_choose_jiaochai_header_night, null);
			textView_choose_press_detail.setTextColor(this.context.getResources().getColor(R.color.text_detail_color_night));
		}
		listView.addHeaderView(headerView);
		// Starts empty, so the list shows no rows until setPressInfo is called.
		presses = new ArrayList<PressStore.Press>();
		adapter = new PressAdapter();
		listView.setAdapter(adapter);

	}

	/**
	 * Stores the caller's list itself; a null list is ignored and the old one stays.
	 */
	public void setPressInfo(List<PressStore.Press> list) {
		if (list != null) {
			this.presses = list;
			adapter.notifyDataSetChanged();
		}
	}

	private class PressAdapter extends BaseAdapter implements OnClickListener {

		@Override
		public int getCount() {
			return presses.size();
		}

		@Override
		public Object getItem(int position) {
			return presses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PressStore.Press press = presses.get(position);

			if (convertView == null) {

				if (UiUtil.isDayMode(context)) {

					convertView = inflater.inflate(
							R.layout.view_item_choose_press_list, null);

				} else {

					convertView = inflater.inflate(
							R.layout.view_item_choose_press_list_night, null);

				}

				// The click listener is attached only when a row is created. The tag set below on
				// every bind is what tells the handler which press was tapped.
				convertView.setOnClickListener(this);

			}
			convertView.setTag(press);
			TextView line = (TextView) convertView
					.findViewById(R.id.choose_press_item_line);
			line.setText(press.name);

			return convertView;
		}

		@Override
		public void onClick(View view) {

			// Reads the Press from the tag set in getView; without a listener the tap has no
			// effect.
			PressStore.Press press = (PressStore.Press) view.getTag();
			if (listener != null) {
				listener.onPressClick(press);
			}

		}
	}

	/**
	 * 教材 版本 选取相应的功能
	 */
	public interface OnPressClickListener {
		public void onPressClick(PressStore.Press press);
	}

	public void setOnPressClickListener(OnPressClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View view) {
	}
}
