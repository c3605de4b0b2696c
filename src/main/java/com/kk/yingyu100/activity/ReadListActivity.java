/*
 * Shows a paged list of readings and opens the detail screen for the one tapped. onCreate inflates
 * the day or night layout, finds views, wires the back button, the content area and the list's
 * refresh listener, then loadData queues a Volley request for the current page. The adapter reads
 * the activity's items field and the request's image loader. Each row click passes the item's id,
 * name and cover to ReadDetailActivity as its three required extras. onDestroy cancels the most
 * recent request.
 */
package com.kk.yingyu100.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.kk.yingyu100.R;
import com.kk.yingyu100.imagecache.VolleyQueues;
import com.kk.yingyu100.utils.UiUtil;
import com.kk.yingyu100.utils.net.ReadListReuqest;
import com.kk.yingyu100.view.MultiListView;

import java.util.List;

/**
 * 阅读列表界面，显示阅读列表的内容。
 * 我们假设本类的实例都是通过Intent启动来创建的。
 * */
public class ReadListActivity extends BaseActivity implements View.OnClickListener {
	// 列表适配器
	ReadListAdapter adapter;
	// 内容列表组件
	MultiListView listView;
	// 列表的内容
	List<ReadListReuqest.ReadListBean.Items> items;
	// 加载数据的动画
	ImageView loadingView;
	// 加载数据的请求
	private ReadListReuqest listRequest;
	// 请求队列对象
	private RequestQueue requestQueue;
	// 返回按钮
	private View backButton;
	// 显示加载错误提示的布局
	private View errorLayout;
	// 错误信息
	private TextView errorText;
	// 显示内容的ListView布局
	private View contentLayout;
	// 请求是否正在加载数据
	boolean loading;
	// 请求数据的页数
	int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (UiUtil.isDayMode(this)) {
			setContentView(R.layout.activity_read_list);
		} else {
			setContentView(R.layout.activity_read_list_night);
		}
		findViews();
		bindListeners();
		requestQueue = VolleyQueues.getQueue(this);
		loadData();
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
		contentLayout.setOnClickListener(this);
		// Refresh events from the MultiListView go to a ReadListLoadListener that holds this
		// activity.
		listView.setOnRefreshListener(new ReadListLoadListener(this));
	}

	private void findViews() {
		loadingView = (ImageView) findViewById(R.id.iv_read_list_loading);
		listView = (MultiListView) findViewById(R.id.lv_read_list);
		listView.setHeaderAble(true);
		listView.setFooterAble(true);
		backButton = findViewById(R.id.btn_back);
		errorLayout = findViewById(R.id.ll_error_tips);
		errorText = (TextView) findViewById(R.id.tv_error_tips);
		contentLayout = findViewById(R.id.ll_content);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(backButton)) {
			finish();
		} else if (v.equals(contentLayout)) {
			// A tap on the content area triggers a refresh only while the error layout is visible;
			// while the list is showing, the tap is ignored.
			if (errorLayout.getVisibility() == View.VISIBLE) {
				listView.startRefresh();
			}
		}
	}

	// 显示加载错误提示的布局
	final void showError(String msg) {
		listView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
		errorText.setText(msg);
	}

	// 显示内容的ListView布局
	private void showList() {
		errorLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	// 请求加载数据
	final void loadData() {
		// Each call builds a new request for the current page value and overwrites listRequest, so
		// onDestroy can cancel only the latest one; showList clears any earlier error before the
		// result arrives.
		loading = true;
		loadingView.setVisibility(View.VISIBLE);
		showList();
		listRequest = new ReadListReuqest(page, ReadListReuqest.ReadListBean.class,
				new ReadListResponseListener(this),
				new ReadListErrorListener(this));
		requestQueue.add(listRequest);
	}

	@Override
	protected void onDestroy() {
		if (listRequest != null) {
			listRequest.cancel();
		}
		super.onDestroy();
	}

	// 列表的适配器
	class ReadListAdapter extends BaseAdapter {
		private ItemClickListener itemClickListener;
		private ImageLoader imageLoader;

		/**
		 * Must be built after loadData has run at least once, since it takes its image loader from
		 * listRequest, which is null until then.
		 */
		public ReadListAdapter() {
			itemClickListener = new ItemClickListener();
			imageLoader = listRequest.getImageLoader(requestQueue);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				if(UiUtil.isDayMode(getApplicationContext())){
					convertView = View.inflate(getApplicationContext(),
							R.layout.item_read_list, null);
				} else{
					convertView = View.inflate(getApplicationContext(),
							R.layout.item_read_list_night, null);
				}
				ListViewHolder viewHolder = new ListViewHolder();
				viewHolder.coverImage = (NetworkImageView) convertView
						.findViewById(R.id.iv_cover);
				viewHolder.nameText = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewHolder.titleText = (TextView) convertView
						.findViewById(R.id.tv_title);
				viewHolder.spaceView = convertView
						.findViewById(R.id.view_space);
				convertView.setTag(viewHolder);
			}

			ReadListReuqest.ReadListBean.Items item = items.get(position);
			ListViewHolder viewHolder = (ListViewHolder) convertView.getTag();
			// The spacer is hidden for position 0 and shown on every other row; both branches are
			// needed because rows are recycled.
			if (position == 0) {
				viewHolder.spaceView.setVisibility(View.GONE);
			} else {
				viewHolder.spaceView.setVisibility(View.VISIBLE);
			}
			viewHolder.nameText.setText(item.name);
			viewHolder.titleText.setText(item.title);
			// Default and error images are set before setImageUrl so that a recycled row shows the
			// placeholder, not the previous cover, while item.cover loads.
			viewHolder.coverImage
					.setErrorImageResId(R.drawable.ic_read_list_default);
			viewHolder.coverImage
					.setDefaultImageResId(R.drawable.ic_read_list_default);
			viewHolder.coverImage.setImageUrl(item.cover, imageLoader);
			// Stored so the shared click listener can find this row's item; it is rewritten on
			// every bind because a recycled view moves between positions.
			viewHolder.position = position;

			// One listener instance serves every row and finds the row through the holder in the
			// clicked view's tag.
			convertView.setOnClickListener(itemClickListener);
			return convertView;
		}

		// 列表项的ViewHolder
		class ListViewHolder {
			public NetworkImageView coverImage;
			public TextView nameText;
			public TextView titleText;
			public View spaceView;
			// 记录列表项在List中的位置
			public int position;
		}

		// 列表项的单击事件
		private class ItemClickListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				ListViewHolder viewHolder = (ListViewHolder) v.getTag();
				// ReadDetailActivity throws if any of these three extras is null or empty;
				// item.name becomes its title.
				ReadListReuqest.ReadListBean.Items item = items.get(viewHolder.position);
				Intent intent = new Intent(ReadListActivity.this,
						ReadDetailActivity.class);
				intent.putExtra(ReadDetailActivity.EXTRA_READING_ID, item.id);
				intent.putExtra(ReadDetailActivity.EXTRA_TITLE, item.name);
				intent.putExtra(ReadDetailActivity.EXTRA_COVER, item.cover);
				startActivity(intent);
			}
		}

	}
}
