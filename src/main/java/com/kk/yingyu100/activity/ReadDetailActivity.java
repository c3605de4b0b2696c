/*
 * Shows one reading as a list: a cover image header, then one row per content item with English
 * text and an optional Chinese line. onCreate reads three required Intent extras, inflates the day
 * or night layout, finds views (building the cover header on the way), wires clicks and starts one
 * Volley request whose image loader also fetches the cover. The translate button flips a shared
 * flag that the adapter reads on every bind. onDestroy cancels the request if it was created.
 */
package com.kk.yingyu100.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NetworkImageView;
import com.kk.yingyu100.R;
import com.kk.yingyu100.imagecache.VolleyQueues;
import com.kk.yingyu100.utils.UiUtil;
import com.kk.yingyu100.utils.net.ReadDetailRequest;

import java.util.List;

/**
 * 阅读详细界面，显示阅读的内容。
 * 我们假设本类的实例都是通过Intent启动来创建的。
 * */
public class ReadDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 启动时要求的参数键：标题。
	 * */
	public static final String EXTRA_TITLE = "title";
	/**
	 * 启动时要求的参数键：阅读ID。
	 * */
	public static final String EXTRA_READING_ID = "reading_id";
	/**
	 * 启动时要求的参数键：阅读封面图片url。
	 * */
	public static final String EXTRA_COVER = "cover";
	// 标题
	private String title;
	// 阅读文章的ID
	private String readingId;
	// 封面图片Url
	private String coverUrl;

	// 返回按钮
	private View backButton;
	// 翻译按钮
	private ImageView translateButton;
	// 错误提示的布局
	private View errorLayout;
	// 显示错误提示的文本
	private TextView errorText;
	// 显示阅读详细内容的列表
	ListView listView;
	// 阅读封面。
	private NetworkImageView coverImage;
	// 加载阅读详细的请求
	private ReadDetailRequest detailRequest;
	// 请求队列对象
	private RequestQueue requestQueue;
	// 内容是否显示翻译
	private boolean showTranslation = false;
	// 加载数据的动画
	ImageView loadingView;
	// 内容列表
	List<ReadDetailRequest.ReadDetail.Info> items;
	// 内容是否已经开始加载
	boolean loaded;
	// 列表适配器
	ReadDetailAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView, so a missing extra throws IllegalArgumentException before
		// any layout is inflated.
		readIntentExtras();
		// The layout follows the display mode at creation time, and in night mode the night layout
		// is used. The cover header and the adapter repeat the same check, so the header and rows
		// match the page.
		if (UiUtil.isDayMode(this)) {
			setContentView(R.layout.activity_read_detail);
		} else {
			setContentView(R.layout.activity_read_detail_night);
		}
		// Must come before loadDetail: it creates coverImage and finds loadingView and listView,
		// and loadDetail uses all three.
		findViews();
		bindListeners();
		// The queue serves loadDetail twice: once for the detail request and once for the cover's
		// image loader.
		requestQueue = VolleyQueues.getQueue(this);
		loadDetail();
	}

	// 显示错误提示界面，取消显示请求更新的界面
	final void showError(String msg) {
		listView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
		errorText.setText(msg);
	};

	// 加载阅读详细的内容
	private void loadDetail() {
		// The loaded flag lets this run at most once per instance; it is not reset in this method,
		// so a later call does nothing, even after a failed load.
		if (!loaded) {
			loaded = true;
			loadingView.setVisibility(View.VISIBLE);
			showList();
			detailRequest = new ReadDetailRequest(ReadDetailRequest.ReadDetail.class, readingId,
					new ReadDetailResponseListener(this),
					new ReadDetailErrorListener(this));
			// The cover is fetched through the image loader the request gives for the same queue,
			// using the cover extra checked in readIntentExtras.
			coverImage.setImageUrl(coverUrl,
					detailRequest.getImageLoader(requestQueue));
			requestQueue.add(detailRequest);
		}
	};

	private void showList() {
		errorLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	};

	@Override
	protected void onDestroy() {
		// detailRequest stays null only if loadDetail never got past its guard; cancelling keeps a
		// late response from reaching the listeners after the activity is gone.
		if (detailRequest != null) {
			detailRequest.cancel();
		}
		super.onDestroy();
	}

	// 读取intent中的参数
	private void readIntentExtras() {
		Intent intent = getIntent();
		title = intent.getStringExtra(EXTRA_TITLE);
		// Each of the three extras must be non-null and non-empty; an Intent with a title and an
		// id but an empty cover string still throws.
		if (TextUtils.isEmpty(title)) {
			throw new IllegalArgumentException("The PARAM_TITLE is not set !");
		}
		readingId = intent.getStringExtra(EXTRA_READING_ID);
		if (TextUtils.isEmpty(readingId)) {
			throw new IllegalArgumentException(
					"The PARAM_READING_ID is not set !");
		}
		coverUrl = intent.getStringExtra(EXTRA_COVER);
		if (TextUtils.isEmpty(coverUrl)) {
			throw new IllegalArgumentException("The PARAM_COVER is not set !");
		}
	}

	// 绑定控件上的监听器
	private void bindListeners() {
		translateButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	// 查找View
	private void findViews() {
		errorText = (TextView) findViewById(R.id.tv_error_tips);
		errorLayout = findViewById(R.id.ll_error_tips);
		listView = (ListView) findViewById(R.id.lv_detail);
		translateButton = (ImageView) findViewById(R.id.btn_translate);
		backButton = findViewById(R.id.btn_back);
		loadingView = (ImageView) findViewById(R.id.iv_read_detail_loading);
		setupCoverHeader();
	}

	// 往列表上添加头部的封面图位置
	private void setupCoverHeader() {
		// The cover view is built in code, not inflated; the default image shows until the URL
		// loads, and the same image stays if loading fails.
		coverImage = new NetworkImageView(this);
		coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
		coverImage.setDefaultImageResId(R.drawable.ic_read_list_default);
		coverImage.setErrorImageResId(R.drawable.ic_read_list_default);
		// AbsListView.LayoutParams is used because the header's root becomes a direct ListView
		// child: full width, with the height from UiUtil.dpToPx(this, 210).
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, UiUtil.dpToPx(this, 210));
		if (UiUtil.isDayMode(this)) {
			// In day mode the image itself is the header and carries the 210 dp params; in night
			// mode the frame carries them instead.
			coverImage.setLayoutParams(params);
			listView.addHeaderView(coverImage);
		} else {
			// In night mode the cover is wrapped in a frame with a coloured mask. The mask is
			// added second, so it draws on top of the image.
			FrameLayout nightCover = new FrameLayout(this);
			nightCover.setLayoutParams(params);
			nightCover.addView(coverImage);
			ImageView mask = new ImageView(this);
			mask.setBackgroundColor(UiUtil.getColor2(getApplicationContext(), R.color.night_mode_mask_layer_color));
			nightCover.addView(mask);
			listView.addHeaderView(nightCover);
		}
	}

	@Override
	public void onClick(View v) {
		// View.equals is identity here, so this dispatches on which of the two buttons was
		// clicked.
		if (v.equals(backButton)) {
			finish();
		} else if (v.equals(translateButton)) {
			// The flag flips on every tap; the list refresh and the icon swap below run only while
			// adapter is non-null.
			showTranslation = !showTranslation;
			if (adapter != null) {
				// notifyDataSetChanged makes the list rebind its visible rows, so each one goes
				// through getView and reads the new flag.
				adapter.notifyDataSetChanged();
				if (showTranslation) {
					translateButton
							.setImageResource(R.drawable.selector_button_translate_selected);
				} else {
					translateButton
							.setImageResource(R.drawable.selector_button_translate);
				}
			}
		}
	}

	// 列表适配器
	class ReadDetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the activity's items field directly, so items must be non-null before this
			// adapter is attached to the list.
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows are inflated with a null parent, and both text views are cached in a holder
			// stored as the tag, so recycled rows skip the lookups.
			if (convertView == null) {
				if (UiUtil.isDayMode(getApplicationContext())) {
					convertView = View.inflate(getApplicationContext(),
							R.layout.item_read_detail, null);
				} else {
					convertView = View.inflate(getApplicationContext(),
							R.layout.item_read_detail_night, null);
				}
				DetailViewHolder holder = new DetailViewHolder();
				holder.englishText = (TextView) convertView
						.findViewById(R.id.tv_english);
				holder.chineseText = (TextView) convertView
						.findViewById(R.id.tv_chinese);
				convertView.setTag(holder);
			}
			ReadDetailRequest.ReadDetail.Info item = items.get(position);
			DetailViewHolder holder = (DetailViewHolder) convertView.getTag();
			holder.englishText.setText(item.english);
			// Visibility is set in both branches because a recycled row may still carry the other
			// state; GONE also drops the translation's space from the row.
			if (showTranslation) {
				holder.chineseText.setVisibility(View.VISIBLE);
				holder.chineseText.setText(item.chinese);
			} else {
				holder.chineseText.setVisibility(View.GONE);
			}

			return convertView;
		}

		class DetailViewHolder {
			public TextView englishText;
			public TextView chineseText;
		}
	}
}
