/*
 * Builds the download settings screen as a list of rows: a storage path row, an auto-download
 * toggle, an optional package row for the book chosen for reading, and three fixed entry rows.
 * Each time it is bound, a package row's state is worked out again from DownloadUtils queries.
 * Between binds it is updated by local download and delete broadcasts: the receiver finds the row
 * by resource name, changes its state, and posts the item to the refresh handler. Taps on a
 * package row's child views are dispatched by each view's tag to the prompt methods. Those methods
 * ask for confirmation on mobile data and start directly on other networks. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.kk.yingyu100.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.kk.yingyu100.R;
import com.kk.yingyu100.download.DownloadUtils;
import com.kk.yingyu100.book.db.BookUtils;
import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppConfig;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.LogUtils;
import com.kk.yingyu100.utils.NetworkUtil;
import com.kk.yingyu100.utils.UiUtil;
import com.kk.yingyu100.view.ConfirmDialog;
import com.kk.yingyu100.view.LoadingDialog;
import com.kk.yingyu100.view.SdcardPathDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * These constants reuse DownloadItem's STATE_ numbers for 1 to 7, and NONE adds 0; the row
	 * code reads the DownloadItem names.
	 */
	private static final int NONE = 0;
	private static final int IDLE = 1;
	private static final int DOWNLOADING = 2;
	private static final int PAUSED = 3;
	private static final int DOWNLOADED = 4;
	private static final int DELETING = 5;
	private static final int NOT_DOWNLOADED = 6;
	private static final int WAITING = 7;
	
	private Button backButton;
	ListView listView;
	
	/**
	 * Row models in display order; an index here is the adapter position, so getCount, getItem and
	 * getView all read this list directly.
	 */
	private List<DownloadItem> items;
	private DownloadAdapter adapter;
	
	/**
	 * Held so that onDestroy can unregister the same instance that onCreate registered.
	 */
	private DownloadStateReceiver receiver;
	
	/**
	 * Receives DownloadItem objects in Message.obj from notifyItemUpdate, so view refreshes run in
	 * a later pass of the main thread's message loop.
	 */
	private final Handler handler = new DownloadItemRefreshHandler(this);

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The day or night layout is picked by the display mode, and every row builder repeats the same
		// check, so the screen and rows stay on the same variant.
		if (UiUtil.isDayMode(this)) {
			setContentView(R.layout.activity_download);
		} else {
			setContentView(R.layout.activity_download_night);
		}
		
		backButton = (Button) findViewById(R.id.button_title);
		listView = (ListView) findViewById(R.id.download_list_container);
		
		// Rows must exist before the adapter is created, because getCount reads items.size() as
		// soon as the list asks for it.
		initItems();
		
		backButton.setOnClickListener(this);
		adapter = new DownloadAdapter();
		listView.setAdapter(adapter);

		// Registered last, so any broadcast that arrives finds items and adapter already set up.
		registerReceiver3();
	}

	@Override
	protected void onResume() {
		// The dark status bar is turned off before super.onResume runs, so the base class sees the
		// flag during this resume.
		super.setDarkStatusBar(false);
		super.onResume();
		
		// Sent on every resume, including a return from another screen, and not only on first
		// creation.
		Analytics.onEvent(this, "download_page_resume");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops broadcasts from reaching this destroyed
		// screen and its rows.
		unregisterReceiver3();
		
		super.onDestroy();
	}
	
	@Override
	public void onClick(View view) {
		// Only the back button is wired to this listener; any other view is ignored.
		if (view.equals(backButton)) {
			finish();
		}
	}
	
	/**
	 * The list order here is the row order; kinds 5, 6 and 7 are handled only by the literal cases
	 * in getView. A package row's grade is its list position, which the refresh handler relies on.
	 */
	private void initItems() {
		items = new ArrayList<DownloadItem>();
		items.add(new DownloadItem(DownloadAdapter.VIEW_PATH_SETTING));
		items.add(new DownloadItem(DownloadAdapter.VIEW_AUTO_SETTING));
		// the package of the book chosen for reading
		String resName = BookUtils.getBookName(this);
		if (!TextUtils.isEmpty(resName)) {
			items.add(new DownloadItem(DownloadAdapter.VIEW_PACKAGE, resName, items.size(),
					R.string.download_package, R.string.setting_functionpackagedownload_detail_text,
					R.string.mobiledata_book_package_download, R.string.mobiledata_book_package_upgrade,
					R.string.mobiledata_book_package_continue_download, R.string.delete_book_prompt,
					"download_package_click"));
		}
		// junior package entry
		items.add(new DownloadItem(5));
		// senior package entry
		items.add(new DownloadItem(6));
		// listening package entry
		items.add(new DownloadItem(7));
	}
	
	private void registerReceiver3() {
		IntentFilter filter = new IntentFilter();
		// The receiver's if-chain checks all seven actions, each with its own extras; a download
		// action reads "param_download_resname", and a delete action reads "param_delete_param".
		filter.addAction("com.kk.yingyu100.action.broadcast_download_waiting");
		filter.addAction("com.kk.yingyu100.action.broadcast_download_start");
		filter.addAction("com.kk.yingyu100.action.broadcast_download_step");
		filter.addAction("com.kk.yingyu100.action.broadcast_download_paused");
		filter.addAction("com.kk.yingyu100.action.broadcast_download_finished");
		filter.addAction("com.kk.yingyu100.action.broadcast_delete_start");
		filter.addAction("com.kk.yingyu100.action.broadcast_delete_finished");
		receiver = new DownloadStateReceiver();
		// LocalBroadcastManager delivers only broadcasts sent inside this app's process, and
		// onReceive runs on the main thread, so item fields are written on the same thread that
		// builds views.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
	}
			
	private void unregisterReceiver3() {
		// This guard covers the case where onDestroy runs without the receiver ever having been
		// created.
		if (null != receiver) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		}
	}
		
	/**
	 * Maps each action to a new item state and, where one applies, a new progress step; a name
	 * with no package row leaves item null, and the final notifyItemUpdate then does nothing.
	 */
	private class DownloadStateReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			DownloadItem item = null;
			
			String action = intent.getAction();
			if (action.equals("com.kk.yingyu100.action.broadcast_download_waiting")) {
				String resName = intent.getStringExtra("param_download_resname");
				item = findItem(resName);
				if (null != item) {
					item.state = DownloadItem.STATE_WAITING;
				}
			} else if (action.equals("com.kk.yingyu100.action.broadcast_download_start")) {
				String resName = intent.getStringExtra("param_download_resname");
				item = findItem(resName);
				if (null != item) {
					// A fresh start resets progress to 0, so a bar left from an earlier run does
					// not show stale progress.
					item.downloadStep = 0;
					item.state = DownloadItem.STATE_DOWNLOADING;
				}
			} else if (action.equals("com.kk.yingyu100.action.broadcast_download_step")) {
				String resName = intent.getStringExtra("param_download_resname");
				item = findItem(resName);
				if (null != item) {
					item.downloadStep = intent.getIntExtra("param_download_step", 0);
					item.state = DownloadItem.STATE_DOWNLOADING;
				}
			} else if (action.equals("com.kk.yingyu100.action.broadcast_download_paused")) {
				String resName = intent.getStringExtra("param_download_resname");
				item = findItem(resName);
				if (null != item) {
					item.state = DownloadItem.STATE_PAUSED;
				}
			} else if (action.equals("com.kk.yingyu100.action.broadcast_download_finished")) {
				String resName = intent.getStringExtra("param_download_resname");
				// If the result extra is missing, it counts as failure (default false); the row
				// then goes to paused with progress 0, not to downloaded.
				boolean result = intent.getBooleanExtra("param_download_result", false);
				if (result) {
					item = findItem(resName);
					if (null != item) {
						item.downloadStep = intent.getIntExtra("param_download_step", 0);
						item.state = DownloadItem.STATE_DOWNLOADED;
					}
				} else {
					item = findItem(resName);
					if (null != item) {
						item.downloadStep = 0;
						item.state = DownloadItem.STATE_PAUSED;
					}
				}
			} else if (action.equals("com.kk.yingyu100.action.broadcast_delete_start")) {
				String resName = intent.getStringExtra("param_delete_param");
				item = findItem(resName);
				if (null != item) {
					item.state = DownloadItem.STATE_DELETING;
				}
			} else if (action.equals("com.kk.yingyu100.action.broadcast_delete_finished")) {
				String resName = intent.getStringExtra("param_delete_param");
				// Here a missing result counts as success (default true), so the row returns to
				// idle unless the sender reports failure.
				boolean result = intent.getBooleanExtra("param_delete_result", true);
				if (result) {
					item = findItem(resName);
					if (null != item) {
						item.state = DownloadItem.STATE_IDLE;
					}
				} else {
					item = findItem(resName);
					if (null != item) {
						item.state = DownloadItem.STATE_DOWNLOADED;
					}
				}
			}			
			
			notifyItemUpdate(item);
		}
	}
	
	/**
	 * One list row. kind chooses the builder in getView, while state and downloadStep are mutable
	 * and are rewritten by both the receiver and buildPackageView.
	 */
	static class DownloadItem {
		public static final int STATE_IDLE = 1;
		public static final int STATE_DOWNLOADING = 2;
		public static final int STATE_PAUSED = 3;
		public static final int STATE_DOWNLOADED = 4;
		public static final int STATE_DELETING = 5;
		public static final int STATE_NOT_DOWNLOADED = 6;
		public static final int STATE_WAITING = 7;
		
		public int kind;
		public String resName;
		public int grade;
		/**
		 * title and detail are string resource IDs, passed straight to TextView.setText(int).
		 */
		public int title;
		public int detail;
		public int state;
		/**
		 * This is the value given to ProgressBar.setProgress while the row shows downloading.
		 */
		public int downloadStep;
		
		/**
		 * The prompt IDs are dialog messages chosen by action: first download, upgrade, continue
		 * on mobile data, and delete on long-press.
		 */
		public int downloadPromptResId;
		public int upgradePromptResId;
		public int packageDownloadPromptResId;
		public int deletePromptResId;
		/**
		 * The analytics event name sent when the download button is tapped.
		 */
		public String statEvent;
		
		public DownloadItem(int kind) {
			this.kind = kind;
		}
		
		/**
		 * This is the shape buildManagerView reads, with title and detail only and no resource
		 * name.
		 */
		public DownloadItem(int kind, int title, int detail) {
			this.kind = kind;
			this.title = title;
			this.detail = detail;
		}
		
		/**
		 * Full form for VIEW_PACKAGE rows; findItem compares against resName, so it must not be
		 * null for that kind.
		 */
		public DownloadItem(int kind, String resName, int grade, int title, int detail, 
				int downloadPromptResId, int upgradePromptResId, 
				int packageDownloadPromptResId, 
				int deletePromptResId, String statEvent) {
			this.kind = kind;
			this.resName = resName;
			this.grade = grade;
			this.title = title;
			this.detail = detail;
			this.downloadPromptResId = downloadPromptResId;
			this.upgradePromptResId = upgradePromptResId;
			this.packageDownloadPromptResId = packageDownloadPromptResId;
			this.deletePromptResId = deletePromptResId;
			this.statEvent = statEvent;
		}
	}
	
	class DownloadAdapter extends BaseAdapter {
		LayoutInflater inflater;  
		final DownloadActivity activity = DownloadActivity.this;
		
	    /**
	     * Kinds 1 to 4 have names here, while getView's switch handles 5, 6 and 7 as literals.
	     */
	    public static final int VIEW_AUTO_SETTING = 1;
	    public static final int VIEW_PATH_SETTING = 2;
	    public static final int VIEW_MANAGER = 3;
	    public static final int VIEW_PACKAGE = 4;
	    
	    public DownloadAdapter() {
	    	// The inflater is fetched once per adapter and reused by every row builder.
	    	inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
	    
		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}
		
		/**
		 * False for every position, so taps on the rows themselves are not handled by the list;
		 * the child views carry their own click listeners.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		/**
		 * Only the manager and package builders receive convertView, and the other builders
		 * inflate a new view on every call. An unknown kind is logged and returns null.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			DownloadItem item = items.get(position);
			switch(item.kind) {
			case VIEW_AUTO_SETTING:
				view = buildAutoDownloadView(item);
				break;
			case VIEW_PATH_SETTING:	
				view = buildPathSettingView();
				break;
			case VIEW_MANAGER:
				view = buildManagerView(convertView, item);
				break;
			case VIEW_PACKAGE:
				view = buildPackageView(convertView, item);
				break;
			case 5:
				view = buildJuniorPackageView();
				break;
			case 6:
				view = buildSeniorPackageView();
				break;
			case 7:
				view = buildListenPackageView();
				break;
			default:
				LogUtils.logInvalidValue(item.kind);
			}
			return view;
		}
	    
		private View buildManagerView(View convertView, DownloadItem item) {
			View view = null;
			// The list mixes several layouts, so a recycled view is reused only if its root ID
			// shows it is a manager row; a row of another kind would not have these text views.
			if (null != convertView && convertView.getId() == R.id.download_manager_root_id) {
				view = convertView;
			} else {
				if (UiUtil.isDayMode(getApplicationContext())) {
					view = inflater.inflate(R.layout.view_item_download_manager, null);   
				} else {
					view = inflater.inflate(R.layout.view_item_download_manager_night, null);  
				}
				
			}
			
			TextView titleText = (TextView)view.findViewById(R.id.download_manager_name_id);
			TextView detailText = (TextView)view.findViewById(R.id.download_manager_detail_id);
			titleText.setText(item.title);
			detailText.setText(item.detail);
			
			return view;
		}

		private View buildPathSettingView() {
			int layoutResId = R.layout.view_item_download_path_setting;
			if (!UiUtil.isDayMode(getApplicationContext())) {
				layoutResId = R.layout.view_item_download_path_setting_night;
			}
			View view = inflater.inflate(layoutResId, null);   
			RelativeLayout relativeDownloadPath = (RelativeLayout) view.findViewById(R.id.relative_download_path);
			TextView textSdcardUsage = (TextView) view.findViewById(R.id.text_sdcard_usage);
			showSdcardUsage(textSdcardUsage);
			// The usage text view is handed to the click listener with the adapter, so the path
			// label is available after the click.
			relativeDownloadPath.setOnClickListener(new StoragePathClickListener(this, textSdcardUsage));
			return view;
		}
		
		private View buildJuniorPackageView() {
			int layoutResId = R.layout.view_item_download_path_setting;
			if (!UiUtil.isDayMode(getApplicationContext())) {
				layoutResId = R.layout.view_item_download_path_setting_night;
			}
			// This reuses the path-setting layout and replaces both texts, so the junior entry
			// looks like the path row but opens its own listener.
			View view = inflater.inflate(layoutResId, null);   
			
			RelativeLayout relativeDownloadPathId = (RelativeLayout) view.findViewById(R.id.relative_download_path);
			TextView textDownloadPathId = (TextView)view.findViewById(R.id.text_download_path);
			TextView textSdcardUsageId = (TextView)view.findViewById(R.id.text_sdcard_usage);
			textDownloadPathId.setText(R.string.setting_chuzhong_package_text);
			textSdcardUsageId.setText(R.string.setting_chuzhong_package_detail_text);	
			
			relativeDownloadPathId.setOnClickListener(new MiddleSchoolDownloadListener(this));
			
			return view;			
		}
		
		/**
		 * Same layout reuse as the junior and senior rows, with the listening texts and
		 * ListenManagerClickListener instead.
		 */
		private View buildListenPackageView() {
			int layoutResId = R.layout.view_item_download_path_setting;
			if (!UiUtil.isDayMode(getApplicationContext())) {
				layoutResId = R.layout.view_item_download_path_setting_night;
			}
			View view = inflater.inflate(layoutResId, null);   
			
			RelativeLayout relativeDownloadPathId = (RelativeLayout) view.findViewById(R.id.relative_download_path);
			TextView textDownloadPathId = (TextView)view.findViewById(R.id.text_download_path);
			TextView textSdcardUsageId = (TextView)view.findViewById(R.id.text_sdcard_usage);
			textDownloadPathId.setText(R.string.setting_listen_package_text);
			textSdcardUsageId.setText(R.string.setting_listen_package_detail_text);
			
			relativeDownloadPathId.setOnClickListener(new ListenManagerClickListener(this));
			
			return view;				

		}
		
		private View buildSeniorPackageView() {
			int layoutResId = R.layout.view_item_download_path_setting;
			if (!UiUtil.isDayMode(getApplicationContext())) {
				layoutResId = R.layout.view_item_download_path_setting_night;
			}
			View view = inflater.inflate(layoutResId, null);   
			
			RelativeLayout relativeDownloadPathId = (RelativeLayout) view.findViewById(R.id.relative_download_path);
			TextView textDownloadPathId = (TextView)view.findViewById(R.id.text_download_path);
			TextView textSdcardUsageId = (TextView)view.findViewById(R.id.text_sdcard_usage);
			textDownloadPathId.setText(R.string.setting_gaozhong_package_text);
			textSdcardUsageId.setText(R.string.setting_gaozhong_package_detail_text);
			
			relativeDownloadPathId.setOnClickListener(new HighSchoolDownloadListener(this));
			
			return view;			
		}
		
		/**
		 * The stored root gets the app's fixed subfolder appended; for example, "/storage/sdcard0"
		 * is shown as "/storage/sdcard0/kkyingyu100/". MovePackageTask moves the same subfolder.
		 */
		private void showSdcardUsage(TextView textSdcardUsage) {
			String path = SettingDao.getSdcardPath(DownloadActivity.this);
			textSdcardUsage.setText(                                   
					String.format(
							getResources().getString(R.string.sdcard_current_path),
							path + "/kkyingyu100/"));
		}
		
		/**
		 * Writes 0 under "time" in the private "daily_things" preferences; apply() saves in the
		 * background and does not report failure.
		 */
		final void resetDailyTime() {
			SharedPreferences prefs = getSharedPreferences(
					"daily_things",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("time", 0);
			editor.apply();
		}
		
		private View buildAutoDownloadView(DownloadItem item) {
			int layoutResId = R.layout.view_item_download_auto_setting;
			if (!UiUtil.isDayMode(getApplicationContext())) {
				layoutResId = R.layout.view_item_download_auto_setting_night;
			}
			View view = inflater.inflate(layoutResId, null);   
			ToggleButton toggleButton = (ToggleButton) view.findViewById(R.id.toggle_download_auto);
			boolean state = SettingDao.isAutoDownload(DownloadActivity.this);
			// The stored value is applied before the listener is attached, so this initial
			// setChecked does not trigger DownloadSwitchListener.
			toggleButton.setChecked(state);
			toggleButton.setOnCheckedChangeListener(new DownloadSwitchListener(this));
			return view;
		}
		
		private View buildPackageView(View convertView, DownloadItem item) {
			ItemViewHolder holder = null;
			
			View view = null;
			// A new view and holder are created unless the recycled view has the package root ID;
			// only that layout has a matching ItemViewHolder tag.
			if (null == convertView || convertView.getId() != R.id.download_item_package_download_root_id) {
				if (UiUtil.isDayMode(getApplicationContext())) {
					view = inflater.inflate(R.layout.view_item_download_package, null);   
				} else {
					view = inflater.inflate(R.layout.view_item_download_package_night, null);   
				}
			    
				holder = new ItemViewHolder();
				holder.rootView = view;
				holder.titleView = (TextView)view.findViewById(R.id.download_item_package_title_id);
				holder.detailView = (TextView)view.findViewById(R.id.download_item_package_detail_id);
				holder.downloadButton = (TextView)view.findViewById(R.id.download_item_package_image_download_id);
				holder.upgradeButton = (TextView)view.findViewById(R.id.download_item_package_image_upgrade_id);
				holder.continueButton = (TextView)view.findViewById(R.id.download_item_package_image_continue_id);
				holder.progressBar = (ProgressBar)view.findViewById(R.id.download_item_package_progress_download_id);
				holder.stepView = (TextView)view.findViewById(R.id.download_item_package_text_download_step_id);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ItemViewHolder) convertView.getTag();
			}
		    
			holder.titleView.setText(item.title);
			holder.detailView.setText(item.detail);
			// Listeners are rebuilt on every bind, because a recycled view can still hold
			// listeners bound to the item it showed before.
			holder.rootView.setOnLongClickListener(new DownloadLongClickListener(item));
			// Each tag is an action code read by ItemClickListener, not the row's state: IDLE
			// starts a download, DOWNLOADING asks for an upgrade, PAUSED continues, and DOWNLOADED
			// pauses. That is why the progress bar and step text both pause the download.
			holder.downloadButton.setTag(DownloadItem.STATE_IDLE);
			holder.downloadButton.setOnClickListener(new ItemClickListener(item));
			holder.upgradeButton.setTag(DownloadItem.STATE_DOWNLOADING);
			holder.upgradeButton.setOnClickListener(new ItemClickListener(item));
			holder.continueButton.setTag(DownloadItem.STATE_PAUSED);
			holder.continueButton.setOnClickListener(new ItemClickListener(item));
			holder.progressBar.setTag(DownloadItem.STATE_DOWNLOADED);
			holder.progressBar.setOnClickListener(new ItemClickListener(item));
			holder.stepView.setTag(DownloadItem.STATE_DOWNLOADED);
			holder.stepView.setOnClickListener(new ItemClickListener(item));
			

			// The state is worked out again on every bind and replaces whatever the receiver set;
			// downloadStep is kept from the last broadcast, so the bar still shows the latest
			// progress.
			item.state = resolveItemState(item.resName);
			applyItemState(item.state, holder, item.downloadStep);
			
			return view;
		}	
		
		/**
		 * Copies the app's subfolder from one storage root to another off the main thread, with a
		 * dialog that cannot be cancelled. It returns one of three result codes that onPostExecute
		 * turns into toasts and settings.
		 */
		class MovePackageTask extends AsyncTask<Object, Object, Object> {
			private static final int RESULT_NOT_ENOUGH_SPACE = 1;
			private static final int RESULT_FAILED = 2;
			private static final int RESULT_SUCCESS = 3;
			
			private final Context context;
			private final String srcRootPath;
			private final String targetRootPath;
			private final TextView textSdcardUsage;
			private LoadingDialog progressDialog;
			
			public MovePackageTask(Context context,
					String srcRootPath,
					String targetRootPath,
					TextView textSdcardUsage) {
				this.context = context;
				this.srcRootPath = srcRootPath;
				this.targetRootPath = targetRootPath;
				this.textSdcardUsage = textSdcardUsage;
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				//Display progress dialog
				progressDialog = new LoadingDialog(context);
				progressDialog.setTitle(R.string.package_move_prompt);
				progressDialog.setMessage(R.string.package_moving);
				progressDialog.setCancelable(false);
				progressDialog.show();
			}

			@Override
			protected Object doInBackground(Object... params) {
				String srcRoot = srcRootPath + "/kkyingyu100/";
				long srcSize = AppUtils.getDirSize(new File(srcRoot));
				long targetSize = AppUtils.getAvailableSize(targetRootPath);
				// The target needs more than the source's size plus 64 MB (67,108,864 bytes). For
				// example, with a 100 MB source, 160 MB free fails because 160 <= 164, while 170
				// MB free goes ahead.
				if (targetSize <= srcSize + 64 * 1024 * 1024) {// keep 64 MB free on the target
					return RESULT_NOT_ENOUGH_SPACE;
				}
				
				String targetRoot = targetRootPath + "/kkyingyu100/";
				// The target folder is cleared first, so files from an earlier copy cannot mix
				// with the new one.
				AppUtils.deleteDir(new File(targetRoot));
				boolean result = AppUtils.copyDir(srcRoot, targetRoot);
				if (result) {
					// The source is deleted only after a copy that succeeds; after a failed copy
					// it stays in place and the saved path is not changed.
					AppUtils.deleteDir(new File(srcRoot));
					return RESULT_SUCCESS;
				} else {
					return RESULT_FAILED;
				}
			}
			
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				
				//hide progress dialog
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					// the dialog's window may be gone with the screen; the result is still applied
				}
				try {
					// The result is cast from the Integer returned by doInBackground; any
					// exception while showing the outcome is swallowed, leaving settings as they
					// were at that point.
					switch((Integer)result) {
					case RESULT_NOT_ENOUGH_SPACE:
						Toast.makeText(context, R.string.move_target_storage_not_enough, Toast.LENGTH_SHORT).show();
						break;
					case RESULT_FAILED:
						Toast.makeText(context, R.string.move_package_failed, Toast.LENGTH_SHORT).show();
						break;
					case RESULT_SUCCESS:
						// The path is saved before showSdcardUsage runs, because that method reads
						// it back from SettingDao to update the label.
						SettingDao.setSdcardPath(context, targetRootPath);
						AppConfig.setStorageRoot(targetRootPath);
						Toast.makeText(context, R.string.move_package_successful, Toast.LENGTH_SHORT).show();
						showSdcardUsage(textSdcardUsage);
						
						// After a successful move, a local restart broadcast is sent so that
						// listeners elsewhere in the app can react to the new root.
						Intent intent = new Intent("com.kk.yingyu100.action.broadcast_self_restart");
				        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
						break;
					default:
						LogUtils.logInvalidState();
						break;
					}
			
				} catch (Exception e) {
					// ignored
				}
			}			
		}

		class PathSelectListener implements SdcardPathDialog.OnPathSelectedListener {
			final DownloadAdapter owner = DownloadAdapter.this;
			TextView textSdcardUsage;
			
			public PathSelectListener(TextView textSdcardUsage) {
				this.textSdcardUsage = textSdcardUsage;
			}
			
			@Override
			public void onPathSelected(String oldPath, String newPath) {
				// Only a real change goes ahead: if either path is empty, or both are equal (for
				// example "/a" and "/a"), nothing happens.
				if (!TextUtils.isEmpty(oldPath) && !TextUtils.isEmpty(newPath) && !oldPath.equals(newPath)) {
					List<String> downloadingList = DownloadUtils.getDownloadingList();
					List<String> deletingList = DownloadUtils.getDictDeletions();
					// A move is refused while any download or any deletion is in progress,
					// whichever resource it concerns.
					if (downloadingList.size() > 0 || deletingList.size() > 0) {
						Toast.makeText(DownloadActivity.this, R.string.move_in_downloading_deleting_prompt, Toast.LENGTH_SHORT).show();
						return;
					}
					
					ConfirmDialog confirmDialog = new ConfirmDialog(DownloadActivity.this);
					confirmDialog.setMessage(R.string.move_package_prompt);
					confirmDialog.setCancelText(R.string.no);
					confirmDialog.setOkText(R.string.yes);
					confirmDialog.setCancelListener(new DownloadItemDismissListener(this, confirmDialog));
					// Both paths go to the OK listener; the Cancel listener only has the dialog to
					// work with.
					confirmDialog.setOkListener(new DownloadTaskClickListener(this, confirmDialog,
							oldPath,
							newPath));
					confirmDialog.show();
				}
			}	
		}
	}
	
	/**
	 * Caches a package row's child views in the row view's tag, so updateItemView and rebinds
	 * avoid repeated findViewById calls.
	 */
	private class ItemViewHolder {
		View rootView;
		TextView titleView;
		TextView detailView;
		TextView downloadButton;
		TextView upgradeButton;
		TextView continueButton;
		ProgressBar progressBar;
		TextView stepView;
	}
	
	private class ItemClickListener implements View.OnClickListener {
		private DownloadItem item;
		
		public ItemClickListener(DownloadItem item) {
			if (null == item) {
				LogUtils.logInvalidState();
			} else {
				this.item = item;
			}
		}
		
		@Override
		public void onClick(View view) {
			Object tag = view.getTag();
			
			// The tag must be an Integer action code set in buildPackageView; a value outside the
			// four handled codes is only logged.
			int state = (Integer) tag;
			if (state == DownloadItem.STATE_IDLE) {
				promptDownload(item.resName, item.downloadPromptResId);
				// The analytics event fires on the tap itself, before the user answers the dialog
				// or the download starts.
				Analytics.onEvent(DownloadActivity.this, item.statEvent);
			} else if (state == DownloadItem.STATE_DOWNLOADING) {
				promptUpgrade(item.resName, item.upgradePromptResId);
			} else if (state == DownloadItem.STATE_PAUSED) {
				promptContinue(item);
			} else if (state == DownloadItem.STATE_DOWNLOADED) {
				DownloadUtils.pauseDownload(item.resName);
			}  else {
				LogUtils.logInvalidValue(state);
			}
		}
	}
	
	public void promptDownload(final String resName, int resIdPrompt) {
		// A mobile connection is checked first, so data costs always get a confirmation. Another
		// connection starts the download at once, unless it is already active or canDownload
		// refuses it. No connection only shows a toast.
		if (NetworkUtil.isMobileConnected(DownloadActivity.this)) {
			ConfirmDialog confirmDialog = new ConfirmDialog(DownloadActivity.this);
			confirmDialog.setMessage(resIdPrompt);
			confirmDialog.setCancelText(R.string.no);
			confirmDialog.setOkText(R.string.yes);
			confirmDialog.setCancelListener(new DownloadDialogCloseListener(this, confirmDialog));
			confirmDialog.setOkListener(new DownloadStartListener(this, resName,
					confirmDialog));
			confirmDialog.show();
		} else if (NetworkUtil.isNetworkConnected(DownloadActivity.this)){
			if (!DownloadUtils.isActive(resName)
					&& AppUtils.canDownload(DownloadActivity.this, resName)) {
				DownloadUtils.startDownload(DownloadActivity.this, resName, false);
			}
		} else {
			Toast.makeText(DownloadActivity.this, R.string.without_network_to_download,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Works like promptDownload, but a direct start also marks the item downloading and queues a
	 * refresh, so the row changes before the start broadcast arrives.
	 */
	private void promptContinue(final DownloadItem item) {
		if (NetworkUtil.isMobileConnected(DownloadActivity.this)) {
			ConfirmDialog confirmDialog = new ConfirmDialog(DownloadActivity.this);
			confirmDialog.setMessage(item.packageDownloadPromptResId);
			confirmDialog.setCancelText(R.string.no);
			confirmDialog.setOkText(R.string.yes);
			confirmDialog.setCancelListener(new DownloadCloseListener(this, confirmDialog));
			confirmDialog.setOkListener(new DownloadItemDownloadListener(this, item, confirmDialog));
			confirmDialog.show();
		} else if (NetworkUtil.isNetworkConnected(DownloadActivity.this)){
			if (!DownloadUtils.isActive(item.resName)
					&& AppUtils.canDownload(DownloadActivity.this, item.resName)) {
				DownloadUtils.startDownload(DownloadActivity.this, item.resName, false);
				item.state = DownloadItem.STATE_DOWNLOADING;
				notifyItemUpdate(item);
			}
		} else {
			Toast.makeText(DownloadActivity.this, R.string.without_network_to_download,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Works like promptDownload except for the dialog's listeners; a direct start also goes
	 * through startDownload with false.
	 */
	private void promptUpgrade(final String resName, int resIdPrompt) {
		if (NetworkUtil.isMobileConnected(DownloadActivity.this)) {
			ConfirmDialog confirmDialog = new ConfirmDialog(DownloadActivity.this);
			confirmDialog.setMessage(resIdPrompt);
			confirmDialog.setCancelText(R.string.no);
			confirmDialog.setOkText(R.string.yes);
			confirmDialog.setCancelListener(new DownloadCancelListener(this, confirmDialog));
			confirmDialog.setOkListener(new DownloadRetryListener(this, resName,
					confirmDialog));
			confirmDialog.show();
		} else if (NetworkUtil.isNetworkConnected(DownloadActivity.this)){
			if (!DownloadUtils.isActive(resName)
					&& AppUtils.canDownload(DownloadActivity.this, resName)) {
				DownloadUtils.startDownload(DownloadActivity.this, resName, false);
			}
		} else {
			Toast.makeText(DownloadActivity.this, R.string.without_network_to_download,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	// Refreshes a package row from its item; used by the refresh handler
	void updateItemView(View view, DownloadItem item) {
		// A view without a holder tag is not a package row and is left as it is.
		ItemViewHolder holder = (ItemViewHolder) view.getTag();
		if (null != holder) {
			applyItemState(item.state, holder, item.downloadStep);
		}
	}
	
	/**
	 * Each case sets every child view, so a recycled holder never keeps visibility or clickability
	 * from its previous state. Long-press, and with it delete, is enabled only in the downloaded
	 * and not-downloaded states.
	 */
	private void applyItemState(int state, ItemViewHolder holder, int downloadStep) {
		switch(state) {
		case DownloadItem.STATE_IDLE:
			holder.rootView.setLongClickable(false);
			holder.downloadButton.setVisibility(View.VISIBLE);
			holder.continueButton.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
			holder.progressBar.setClickable(false);
			holder.stepView.setVisibility(View.GONE);
			holder.stepView.setClickable(false);
			holder.upgradeButton.setVisibility(View.GONE);
			holder.upgradeButton.setClickable(false);
			break;
		case DownloadItem.STATE_NOT_DOWNLOADED:
			holder.rootView.setLongClickable(true);
			holder.downloadButton.setVisibility(View.GONE);
			holder.continueButton.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
			holder.progressBar.setClickable(false);
			holder.stepView.setVisibility(View.GONE);
			holder.stepView.setClickable(false);
			holder.upgradeButton.setVisibility(View.VISIBLE);
			holder.upgradeButton.setClickable(true);
			break;
		case DownloadItem.STATE_DOWNLOADING:
			holder.rootView.setLongClickable(false);
			holder.downloadButton.setVisibility(View.GONE);
			holder.continueButton.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.VISIBLE);
			// While downloading, the step text reads "pause" and is clickable; its DOWNLOADED
			// action tag makes a tap pause the download.
			holder.progressBar.setProgress(downloadStep);
			holder.progressBar.setClickable(false);
			holder.stepView.setVisibility(View.VISIBLE);
			holder.stepView.setText(R.string.pause);
			holder.stepView.setClickable(true);
			holder.upgradeButton.setVisibility(View.GONE);
			holder.upgradeButton.setClickable(false);
			break;
		case DownloadItem.STATE_PAUSED:
			holder.rootView.setLongClickable(false);
			holder.downloadButton.setVisibility(View.GONE);
			holder.continueButton.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.GONE);
			holder.progressBar.setClickable(false);
			holder.stepView.setVisibility(View.GONE);
			holder.stepView.setClickable(false);
			holder.upgradeButton.setVisibility(View.GONE);
			holder.upgradeButton.setClickable(false);
			break;
		case DownloadItem.STATE_DOWNLOADED:
			holder.rootView.setLongClickable(true);
			holder.downloadButton.setVisibility(View.GONE);
			holder.continueButton.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
			holder.progressBar.setClickable(false);
			holder.stepView.setVisibility(View.GONE);
			holder.stepView.setClickable(false);
			holder.upgradeButton.setVisibility(View.GONE);
			holder.upgradeButton.setClickable(false);
			break;
		case DownloadItem.STATE_DELETING:
			holder.rootView.setLongClickable(false);
			holder.downloadButton.setVisibility(View.GONE);
			holder.continueButton.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setClickable(false);
			holder.stepView.setVisibility(View.VISIBLE);
			holder.stepView.setText(R.string.deleting);
			holder.stepView.setClickable(false);
			holder.upgradeButton.setVisibility(View.GONE);
			holder.upgradeButton.setClickable(false);
			break;
		case DownloadItem.STATE_WAITING:
			holder.rootView.setLongClickable(false);
			holder.downloadButton.setVisibility(View.GONE);
			holder.continueButton.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.VISIBLE);
			// While waiting, the progress bar is the clickable view; its action tag also leads to
			// pauseDownload.
			holder.progressBar.setClickable(true);
			holder.stepView.setVisibility(View.VISIBLE);
			holder.stepView.setText(R.string.waiting);
			holder.stepView.setClickable(false);
			holder.upgradeButton.setVisibility(View.GONE);
			holder.upgradeButton.setClickable(false);
			break;
		default:
			LogUtils.logInvalidValue(state);
			break;
		}
	}
	
	/**
	 * The order of checks sets priority: queued, then active, then deleting, then a present file,
	 * then partial progress. For example, a resource that is both queued and active shows as
	 * waiting, and a present file that needs an update shows the upgrade button through
	 * STATE_NOT_DOWNLOADED.
	 */
	private int resolveItemState(String resName) {
		int state;
		if (DownloadUtils.isQueued(resName)) {
			state = DownloadItem.STATE_WAITING;
		} else if (DownloadUtils.isActive(resName)) {
			state = DownloadItem.STATE_DOWNLOADING;
		} else if (DownloadUtils.isDictDeleting(resName)) {
			state = DownloadItem.STATE_DELETING;
		} else if (DownloadUtils.hasDictFile(resName)) {
			if (DownloadUtils.needsUpdate(resName) || DownloadUtils.hasNewVersion(this, resName)) {
				state = DownloadItem.STATE_NOT_DOWNLOADED;
			} else {
				state = DownloadItem.STATE_DOWNLOADED;
			}
		} else if (DownloadUtils.isFileComplete(DownloadActivity.this, resName)) {
			state = DownloadItem.STATE_PAUSED;
		} else {
			state = DownloadItem.STATE_IDLE;
		}
		return state;
	}
	
	public void notifyItemUpdate(DownloadItem item) {
		// The receiver passes null when a broadcast names no package row, so this early return
		// covers that case.
		if (null == item) {
			return;
		}
		
		// obtainMessage takes a message from the shared pool that already targets this handler, so
		// sendToTarget delivers it there.
		Message msg = handler.obtainMessage();
		msg.obj = item;
		msg.sendToTarget();
	}
	
	private class DownloadLongClickListener implements View.OnLongClickListener {
		/**
		 * The delete prompt ID and resource name are captured when the row is bound; if the row is
		 * rebound, a new listener replaces this one.
		 */
		private final int itemId;
		private final String resName;
		
		public DownloadLongClickListener(DownloadItem item) {
			this.itemId = item.deletePromptResId;
			this.resName = item.resName;
		}

		@Override
		public boolean onLongClick(View v) {
			confirmDelete(itemId, resName);
			// Returning true consumes the long-press, so no regular click follows it.
			return true;
		}		
	}
	
	/**
	 * Only VIEW_PACKAGE items are searched, since only they carry a resName; a name with no
	 * package row returns null.
	 */
	private DownloadItem findItem(String resName) {
		for (DownloadItem item : items) {
			if (item.kind == DownloadAdapter.VIEW_PACKAGE) {
				if (item.resName.equals(resName)) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * The dialog asks to delete the named package; the resource name goes only to the OK listener.
	 */
	private void confirmDelete(int resIdPrompt, String resName) {
		ConfirmDialog confirmDialog = new ConfirmDialog(DownloadActivity.this);
		confirmDialog.setMessage(resIdPrompt);
		confirmDialog.setCancelText(R.string.no);
		confirmDialog.setOkText(R.string.yes);
		confirmDialog.setCancelListener(new DownloadPromptCloseListener(this, confirmDialog));
		confirmDialog.setOkListener(new DownloadRemoveListener(this, resName, confirmDialog));
		confirmDialog.show();
	}
}
