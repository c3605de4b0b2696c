/*
 * Shows a paged list of recommended apps fetched from a JSON endpoint, and sends a download
 * broadcast when a row is tapped. onCreate wires the views and requests the first page.
 * AppListTask performs the GET on a pool thread, then parses the reply on the UI thread in
 * onProgressUpdate and fills the shared appList. Each outcome is posted as MSG_SUCCESS, MSG_ERROR
 * or MSG_EMPTY to ViewStateHandler, which switches between the list, waiting and error layouts,
 * advances pageOffset and refreshes AppListAdapter. The loading and loadingMore flags gate new
 * requests from scroll-to-end paging and from retry.
 */
package com.kk.yingyu100.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.kk.yingyu100.R;
import com.kk.yingyu100.imagecache.VolleyManager;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.HttpUploader2;
import com.kk.yingyu100.utils.LogUtils;
import com.kk.yingyu100.utils.NetworkUtil;
import com.kk.yingyu100.utils.UiUtil;
import com.kk.yingyu100.utils.ValueHolder;
import com.kk.yingyu100.view.ConfirmDialog;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class TradeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Intent extra key for the app category; it may arrive either as an int or as a numeric
     * string.
     */
    public static final String EXTRA_TYPE = "type";
    /**
     * Category used when the extra is absent; getting this value from the int lookup is also what
     * triggers the string lookup in onCreate.
     */
    public static final int DEFAULT_TYPE = 4;

    /**
     * The what codes for ViewStateHandler; MSG_EMPTY is used when a load-more request brings
     * nothing usable, so the current list stays on screen.
     */
    private static final int MSG_ERROR = 0;
    private static final int MSG_SUCCESS = 1;
    private static final int MSG_EMPTY = 3;

    /**
     * Compared both with the HTTP return code and with the status field inside the JSON body.
     */
    private static final int HTTP_OK = 200;

    /**
     * Base GET URL; loadAppList appends startIndex, limit, type and a random r parameter.
     */
    private static final String APP_LIST_URL = "https://api.example/appRecommend/list.do?";

    private static final String KEY_START_INDEX = "startIndex";
    private static final String KEY_LIMIT = "limit";
    private static final String KEY_TYPE = "type";

    private static final String KEY_STATUS = "status";
    private static final String KEY_DATA = "data";

    private static final String KEY_APP_NAME = "appName";
    private static final String KEY_ICON_URL = "iconUrl";
    private static final String KEY_SLOGAN = "slogan";
    private static final String KEY_URL = "url";

    /**
     * Number of items asked for per request, and the step used when advancing pageOffset.
     */
    private static final int PAGE_SIZE = 10;

    private final String logTag = "kkdict_trade";

    private ViewStateHandler stateHandler;

    private Button backButton;
    private LinearLayout containerLayout;
    private ListView appListView;
    private LinearLayout waitingLayout;
    private LinearLayout errorLayout;
    private TextView retryButton;

    private AppListAdapter appAdapter;
    /**
     * Backing list shared by the parser in AppListTask, the adapter and openApp; all of these
     * touch it on the UI thread.
     */
    private List<AppInfo> appList = new LinkedList<AppInfo>();
    /**
     * True while a request is in flight. It is set in doInBackground on the pool thread and
     * cleared on each exit of onProgressUpdate on the UI thread, hence volatile.
     */
    private volatile boolean loading;
    private boolean refreshing;
    /**
     * True while a scroll-triggered page is loading; it decides whether an empty or failed reply
     * keeps the list (MSG_EMPTY) or shows the error layout (MSG_ERROR).
     */
    private boolean loadingMore;
    /**
     * Start index for the next request, kept equal to the number of loaded items by
     * ViewStateHandler and reset to 0 by retry.
     */
    private int pageOffset;

    // 默认值为 4
    private int appType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same isDayMode test also sets AppListAdapter.nightMode, so the layout and the
        // row colours follow one condition.
        if (UiUtil.isDayMode(this)) {
            setContentView(R.layout.activity_trade);
        } else {
            setContentView(R.layout.activity_trade_night);
        }

        // The type extra is read as an int first, and a string extra is tried only when that
        // yields DEFAULT_TYPE, so a caller may pass either form; a non-numeric string makes
        // Integer.valueOf throw.
        appType = getIntent().getIntExtra(EXTRA_TYPE, DEFAULT_TYPE);
        if (appType == DEFAULT_TYPE) {
            String appTypeStr = getIntent().getStringExtra(EXTRA_TYPE);
            if (!TextUtils.isEmpty(appTypeStr)) {
                appType = Integer.valueOf(appTypeStr);
            }
        }

        // Created here on the UI thread, so the messages the task posts are handled on that thread
        // too.
        stateHandler = new ViewStateHandler(this);
        backButton = (Button) findViewById(R.id.button_title);
        containerLayout = (LinearLayout) findViewById(R.id.linear_container);
        appListView = (ListView) findViewById(R.id.list_app);
        waitingLayout = (LinearLayout) findViewById(R.id.linear_waiting);
        errorLayout = (LinearLayout) findViewById(R.id.linear_error);
        retryButton = (TextView) findViewById(R.id.button_retry);

        backButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);

        appAdapter = new AppListAdapter(this);
        appListView.setAdapter(appAdapter);
        appListView.setOnItemClickListener(this);
        appListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page once scrolling stops with the last row visible and no
                // request running; for example, with 10 rows a last visible position of 9 fires
                // it. The count > 0 check keeps an empty list from paging.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !loading
                        && !loadingMore && view.getCount() > 0
                        && view.getLastVisiblePosition() >= view.getCount() - 1) {
                    loadingMore = true;
                    loadAppList(pageOffset);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
            }
        });

        // First page: pageOffset is still 0 and loadingMore is false, so a good reply replaces
        // appList.
        loadAppList(pageOffset);
    }

    @Override
    protected void onResume() {
        super.setDarkStatusBar(false);
        super.onResume();
        Analytics.onEvent(this, "trade_page_resume");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        appListView.setAdapter(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            finish();
        } else if (v.equals(retryButton)) {
            // Retry restarts from the first page. pageOffset goes back to 0, and loadingMore is
            // already false after MSG_ERROR, so a successful reply clears and refills appList.
            waitingLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            pageOffset = 0;
            loadAppList(pageOffset);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // On mobile data the user must confirm first. On other connections the download starts at once.
        // With no network only a toast is shown.
        if (NetworkUtil.isNetworkConnected(TradeActivity.this)) {
            if (NetworkUtil.isMobileConnected(TradeActivity.this)) {
                confirmMobileDownload(position);
            } else {
                openApp(position);
            }
        } else {
            Toast.makeText(TradeActivity.this,
                    R.string.trade_download_without_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The position indexes appList directly, since AppListAdapter shows appList in order.
     */
    final void openApp(int position) {
        AppInfo app = appList.get(position);
        // the companion app's APK is fetched by ApkDownloader (registered by WorkService)
        Intent intent = new Intent("com.kk.kkyingyu.action_broadcast_download_file");
        intent.putExtra("param_download_url", app.url);
        sendBroadcast(intent);
        Analytics.onEventWithParam(this, "trade_item_click", "trade_item_click", app.appName);
    }

    /**
     * Asks before downloading on mobile data; the OK listener gets the row position and the
     * dialog, and the cancel listener gets only the dialog.
     */
    private void confirmMobileDownload(final int position) {
        final ConfirmDialog dialog = new ConfirmDialog(TradeActivity.this);
        dialog.setMessage(R.string.mobiledata_app_download);
        dialog.setCancelText(R.string.no);
        dialog.setOkText(R.string.yes);
        dialog.setCancelListener(new TradeDialogCancelListener(TradeActivity.this, dialog));
        dialog.setOkListener(new TradeDialogClickListener(TradeActivity.this, position, dialog));
        dialog.show();
    }

    @SuppressLint("NewApi")
    private void loadAppList(int pageOffset) {
        // A call made while a request is running is dropped.
        if (loading) {
            return;
        }
        // get 请求。
        Random r = new Random(System.currentTimeMillis());
        // The r parameter is a time-seeded random int, so each request URL differs; for example,
        // pageOffset 10 and appType 4 give startIndex=10&limit=10&type=4&r= followed by that int.
        final String mUrl = APP_LIST_URL + KEY_START_INDEX + "=" + pageOffset + "&" + KEY_LIMIT
                + "=" + PAGE_SIZE + "&" + KEY_TYPE + "=" + appType + "&r=" + r.nextInt();
        AppListTask task = new AppListTask(this);
        // From API 11 on, executeOnExecutor with THREAD_POOL_EXECUTOR runs the task on the shared
        // pool instead of the serial default executor.
        if (Build.VERSION.SDK_INT > 10) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mUrl);
        } else {
            task.execute(mUrl);
        }
    }

    /**
     * Fetches one page: doInBackground makes the network call, and publishProgress hands the
     * return code and body to onProgressUpdate, which parses and reports on the UI thread.
     */
    private class AppListTask extends AsyncTask<Object, Object, Object> {

        private Context context;

        AppListTask(Context context) {
            this.context = context;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Set here on the pool thread; until onProgressUpdate clears it, loadAppList and the
            // scroll listener refuse new requests.
            loading = true;
            String url = (String) params[0];
            long threadId = Thread.currentThread().getId();
            Log.i(logTag, "Thread: " + threadId + "  GET Url: " + url);

            // HttpUploader2.request fills the holder with the response body and returns the code
            // that is later compared with HTTP_OK.
            ValueHolder<String> responseHolder = new ValueHolder<String>(null);
            int retCode = HttpUploader2.request(url, responseHolder);
            Log.i(logTag,
                    "Thread: " + threadId + "  RetCode: " + retCode + "  Response: "
                            + responseHolder.value);

            // Both values go to the UI thread in one update: index 0 is the int code and index 1
            // is the body string.
            publishProgress(retCode, responseHolder.value);

            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            int retCode = (Integer) values[0];
            String response = (String) values[1];
            // A good load needs both HTTP_OK and a non-empty body; anything else goes to the else
            // branch below.
            if (retCode == HTTP_OK && !TextUtils.isEmpty(response)) {
                Analytics.onEventWithParam(TradeActivity.this, "network_request",
                        "network_request_trade_key", String.valueOf(true));
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt(KEY_STATUS);
                    // The JSON status field must also be 200. If it is not, a load-more keeps the
                    // current list, while a first load or retry shows the error layout.
                    if (status != HTTP_OK) {
                        if (loadingMore) {
                            stateHandler.sendEmptyMessage(MSG_EMPTY);
                        } else {
                            stateHandler.sendEmptyMessage(MSG_ERROR);
                        }
                        loading = false;
                        return;
                    }
                    JSONArray dataArray = jsonObject.getJSONArray(KEY_DATA);
                    int count = dataArray.length();
                    // An empty page ends paging quietly during a load-more but counts as an error
                    // on a first load. Only a first load with data clears appList; load-more pages
                    // are appended.
                    if (loadingMore) {
                        if (count == 0) {
                            stateHandler.sendEmptyMessage(MSG_EMPTY);
                            loading = false;
                            return;
                        }
                    } else {
                        if (count == 0) {
                            stateHandler.sendEmptyMessage(MSG_ERROR);
                            loading = false;
                            return;
                        }
                        appList.clear();
                    }
                    // Each item needs all four string keys; a missing key throws and lands in the
                    // catch below.
                    for (int i = 0; i < count; i++) {
                        AppInfo info = new AppInfo();
                        JSONObject app = (JSONObject) dataArray.get(i);
                        info.appName = app.getString(KEY_APP_NAME);
                        info.iconUrl = app.getString(KEY_ICON_URL);
                        info.slogan = app.getString(KEY_SLOGAN);
                        info.url = app.getString(KEY_URL);
                        appList.add(info);
                    }
                } catch (Exception e) {
                    // The reported location is this catch block's frame in onProgressUpdate,
                    // because the Throwable is created here; it is sent with the exception text.
                    StackTraceElement[] elements = new Throwable().getStackTrace();
                    StackTraceElement element = elements[0];
                    Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(),
                            e.toString(), "error_report_activity",
                            "error_activity_key");
                    if (loadingMore) {
                        stateHandler.sendEmptyMessage(MSG_EMPTY);
                    } else {
                        stateHandler.sendEmptyMessage(MSG_ERROR);
                    }
                    loading = false;
                    return;
                }
                // Posted rather than applied here, so the layout switch, offset update and adapter
                // refresh all happen in ViewStateHandler.
                stateHandler.sendEmptyMessage(MSG_SUCCESS);
                loading = false;
            } else {
                // Reached on a non-200 code or an empty body; a network_request event with false
                // is logged after the state message.
                if (loadingMore) {
                    stateHandler.sendEmptyMessage(MSG_EMPTY);
                } else {
                    stateHandler.sendEmptyMessage(MSG_ERROR);
                }
                loading = false;
                Analytics.onEventWithParam(TradeActivity.this, "network_request",
                        "network_request_trade_key", String.valueOf(false));
            }
        }
    }

    /**
     * Shows appList rows with the app name, slogan and a Volley-loaded icon.
     */
    private class AppListAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        private boolean nightMode;

        public AppListAdapter(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Holds the isDayMode result; getView uses the text_color pair when it is true and the
            // _night pair when it is false.
            this.nightMode = UiUtil.isDayMode(context);
        }

        @Override
        public int getCount() {
            return appList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // A recycled row is reused only when its root id is linear_row_item; otherwise a new
            // row is inflated without a parent.
            if (convertView != null && convertView.getId() == R.id.linear_row_item) {
                view = convertView;
            } else {
                view = inflater.inflate(R.layout.view_item_trade_listview, null);
            }
            TextView nameTextView = (TextView) view.findViewById(R.id.text_app_name);
            TextView explanationTextView = (TextView) view.findViewById(R.id.text_app_explanation);
            if (nightMode) {
                nameTextView.setTextColor(UiUtil.getColor2(context, R.color.text_color));
                explanationTextView.setTextColor(UiUtil.getColor2(context, R.color.text_detail_color));
            } else {
                nameTextView.setTextColor(UiUtil.getColor2(context, R.color.text_color_night));
                explanationTextView.setTextColor(UiUtil.getColor2(context,
                        R.color.text_detail_color_night));
            }
            NetworkImageView diconUrlView = (NetworkImageView) view
                    .findViewById(R.id.image_app_icon);
            AppInfo info = appList.get(position);
            nameTextView.setText(info.appName);
            explanationTextView.setText(info.slogan);
            // Volley loads the icon into the view, with app_default passed as the default
            // drawable.
            VolleyManager.getInstance(context).loadNetworkImage(info.iconUrl, diconUrlView,
                    R.drawable.app_default);
            return view;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Applies load outcomes on the UI thread and reads and writes the activity's paging fields; it
     * is the only place where pageOffset moves forward.
     */
    private class ViewStateHandler extends Handler {

        private Context context;

        ViewStateHandler(Context context) {
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SUCCESS:
                    containerLayout.setVisibility(View.VISIBLE);
                    waitingLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                    // pageOffset becomes the smaller of the list size and pageOffset + PAGE_SIZE.
                    // For example, a first page of 10 gives min(10, 10) = 10, and a second page of
                    // 4 then gives min(14, 20) = 14, so the next request starts at 14.
                    int size = appList.size();
                    int nextOffset = pageOffset + PAGE_SIZE;
                    pageOffset = Math.min(size, nextOffset);
                    loadingMore = false;
                    appAdapter.notifyDataSetChanged();
                    break;
                case MSG_ERROR:
                    // Clears both flags and shows only the error layout, whose retry button
                    // restarts from page 0.
                    refreshing = false;
                    loadingMore = false;
                    containerLayout.setVisibility(View.GONE);
                    waitingLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    break;
                case MSG_EMPTY:
                    // Keeps the list visible and the adapter untouched; only loadingMore is
                    // cleared, so a later scroll can try again.
                    loadingMore = false;
                    containerLayout.setVisibility(View.VISIBLE);
                    waitingLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                    break;
                default:
                    LogUtils.logUnexpected();
                    break;
            }
        }
    }

    /**
     * One app entry as parsed from the data array; url is the value that openApp broadcasts.
     */
    public static class AppInfo {
        public String appName;
        public String iconUrl;
        public String slogan;
        public String url;
    }
}
