/*
 * Shows a paged list of listening items for the grade and press of the book chosen in settings,
 * with an auto-scrolling banner as a list header, and tracks each row's audio download. onCreate
 * builds the views, starts a loading animation and asks BookDataManager for the selected book.
 * onResult stores that book, sets the grade label and goes through showList to loadList, which
 * puts a ListenListRequest on the shared Volley queue. The listeners given to that request, to the
 * list's refresh hook and to the grade popup are handed this activity. Local broadcasts about
 * audio downloads are matched to visible rows by audio URL and redraw each row's controls through
 * updateItemState.
 */
package com.kk.yingyu100.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NetworkImageView;
import com.kk.yingyu100.R;
import com.kk.yingyu100.data.BookDataManager;
import com.kk.yingyu100.data.TaskExecutor;
import com.kk.yingyu100.book.db.BookDao;
import com.kk.yingyu100.imagecache.VolleyQueues;
import com.kk.yingyu100.provider.AsyncDictDatabase;
import com.kk.yingyu100.provider.DownloadListenDb;
import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.LogUtils;
import com.kk.yingyu100.utils.UiUtil;
import com.kk.yingyu100.utils.net.ListenDetailInfoRequest;
import com.kk.yingyu100.utils.net.ListenListRequest;
import com.kk.yingyu100.utils.net.LruCacheImageLoader;
import com.kk.yingyu100.view.AutoScrollViewPager;
import com.kk.yingyu100.view.CircleSeebar;
import com.kk.yingyu100.view.GradePopupWindow;
import com.kk.yingyu100.view.MultiListView;

import java.util.ArrayList;
import java.util.List;

public class ListenListActivity extends BaseActivity implements View.OnClickListener, TaskExecutor.ResultCallback, AutoScrollViewPager.OnItemClickListener {
    /**
     * Row states for updateItemState; STATE_PLAYING and STATE_PAUSED have no case there, so they
     * reach the default branch and are only logged.
     */
    public static final int STATE_PREPARING = 0;
    public static final int STATE_IDLE = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_STOPPED = 3;
    public static final int STATE_COMPLETE = 4;
    public static final int STATE_PLAYING = 5;
    public static final int STATE_PAUSED = 6;
    public static final int STATE_WAITING = 7;
    /**
     * Passed to bannerPager.setAutoScrollInterval each time updateBanner runs with items.
     */
    private static final int AUTO_SCROLL_INTERVAL = 5000;
    /**
     * Caps both the PageItem array built in setBannerInfos and the pager's setMaxImages.
     */
    private static final int MAX_BANNER_COUNT = 10;
    private AutoScrollViewPager bannerPager;
    private View contentView;
    private View errorTips;
    private View backButton;
    private TextView titleView;
    private TextView gradeView;
    private MultiListView listView;
    private ImageView loadingView;
    private AudioStateReceiver audioStateReceiver;
    private RequestQueue requestQueue;
    ListenListAdapter adapter;
    /**
     * Backing list the adapter reads directly, so appending here and then calling refreshAdapter
     * shows new rows.
     */
    List<ListenListRequest.ListenData.ListenInfo> listenInfos;
    /**
     * Page number sent with each list request; it starts at 1 and no method in this class changes
     * it.
     */
    int currentPage = 1;
    boolean listShown = true;
    /**
     * Keeps the whole banner list, which can be longer than bannerItems; onItemClick indexes into
     * it.
     */
    private List<ListenListRequest.ListenData.ListenInfo> bannerInfos;
    AutoScrollViewPager.PageItem[] bannerItems;
    private View rootView;
    BookDao.Book selectedBook;
    /**
     * Set when loadList queues a request; stopRefresh does nothing while it is true.
     */
    boolean requesting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before bindListeners and startLoadingAnimation, which use the view
        // fields it fills; listenInfos is created first so the adapter never reads null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listen_list);
        requestQueue = VolleyQueues.getQueue(getApplicationContext());
        listenInfos = new ArrayList<ListenListRequest.ListenData.ListenInfo>();
        initViews();
        bindListeners();
        startLoadingAnimation();
        // The book arrives later in onResult, which starts the first list load.
        loadSelectedBook();
        registerAudioReceiver();
    }


    /**
     * Request code 15 is the value onResult switches on to recognise the book result.
     */
    private void loadSelectedBook() {
        int bookId = SettingDao.getBookId(this);
        BookDataManager.getInstance().requestItem(15, bookId, 68L, this);
    }

    @Override
    public void onResult(int what, Object data) {
        // Only code 15 is handled; any other code is logged and ignored.
        switch (what) {
            case 15: {
                selectedBook = (BookDao.Book) data;
                if (selectedBook != null) {
                    updateGradeLabel();
                    showList();
                } else {
                    LogUtils.log("you no choose book");
                }
                break;
            }
            default:
                LogUtils.log(what);
                break;
        }
    }

    /**
     * Maps a grade to its label string; grades 10, 11 and 12 share the grade 512 label, matching
     * the remap in loadList, e.g. grade 11 gives R.string.grade_512. Unknown grades return 0,
     * which updateGradeLabel takes as hide.
     */
    private int getGradeStringId(int gradeConstant) {
        int gradeStringId;
        switch (gradeConstant) {
            case 7:
                gradeStringId = R.string.grade_7;
                break;
            case 8:
                gradeStringId = R.string.grade_8;
                break;
            case 9:
                gradeStringId = R.string.grade_9;
                break;
            case 10:
            case 11:
            case 12:
            case 512:
                gradeStringId = R.string.grade_512;
                break;
            default:
                gradeStringId = 0;
                break;
        }
        return gradeStringId;
    }

    private void initViews() {
        contentView = findViewById(R.id.ll_content);
        rootView = findViewById(R.id.listen_list_root);
        errorTips = this.findViewById(R.id.ll_error_tips);
        titleView = (TextView) findViewById(R.id.tv_listen_list_title);
        backButton = this.findViewById(R.id.listen_list_btn_back);
        gradeView = (TextView) findViewById(R.id.tv_listen_list_choose_grade);
        listView = (MultiListView) this.findViewById(R.id.gv_listen_list);
        loadingView = (ImageView) findViewById(R.id.listen_list_loading);
        listView.setHeaderAble(true);
        listView.setFooterAble(true);

        bannerPager = new AutoScrollViewPager(this);
        int width = UiUtil.getScreenWidth(this);
        float density = AppUtils.getDensity(this);
        // Keeps a 318:720 height-to-width ratio; on a 1080-pixel-wide screen the height is 318 *
        // 1080 / 720 = 477. Multiplying before dividing avoids losing precision to integer
        // division.
        int height = 318 * width / 720;
        bannerPager.setDimensions(density, width, height, width);
        bannerPager.setOnViewPagerItemClickListener(this);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height);
        bannerPager.setLayoutParams(params);

        // The banner is attached at once; updateBanner later keeps or removes it depending on
        // whether banner items exist.
        listView.addHeaderView(bannerPager);

        // In night mode the night colors and back button are applied. The rows in
        // getView follow the same rule.
        if(!UiUtil.isDayMode(this)){
            rootView.setBackgroundColor(getResources().getColor(R.color.window_color_night));
            findViewById(R.id.picture_list_header_line).setBackgroundResource(R.color.window_bar_bg_night_color);
            titleView.setTextColor(getResources().getColor(R.color.window_bar_text_color_night));
            backButton.setBackgroundResource(R.drawable.selector_title_back_night);
        }
    }

    /**
     * With items, the banner is added back only when the list reports exactly one header view,
     * then reconfigured, given the items and restarted; with a null or empty array it is removed
     * from the list.
     */
    final void updateBanner(){
        if (bannerItems != null && bannerItems.length != 0) {
            if(listView.getHeaderViewsCount() == 1) {
                listView.addHeaderView(bannerPager);
            }
            bannerPager.setMaxImages(MAX_BANNER_COUNT);
            bannerPager.setAutoScrollInterval(AUTO_SCROLL_INTERVAL);
            bannerPager.startAutoScroll();
            bannerPager.setItems(bannerItems, R.drawable.gc_indicator, R.drawable.gc_indicator_select);
            bannerPager.setupViews();
            // The click listener is set again after setupViews so the newly built pages report
            // clicks to onItemClick.
            bannerPager.setOnViewPagerItemClickListener(this);
            bannerPager.notifyDataChanged();
        } else {
            listView.removeHeaderView(bannerPager);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onEvent(this, "read_list_resume");
    }


    @Override
    protected void onDestroy() {
        // Stopping the banner and unregistering the receiver before super means no later broadcast
        // tries to update rows of a destroyed list.
        bannerPager.pause();
        unregisterAudioReceiver();
        super.onDestroy();
    }


    /**
     * Used both for the first load and as a retry when the error area is tapped; it shows the list
     * again and hides the error tips before loading.
     */
    final void showList() {
        listShown = false;
        listView.setVisibility(View.VISIBLE);
        errorTips.setVisibility(View.GONE);
        loadList();
    }


    final void loadList() {
        // Without a book it requests the book again; onResult then calls showList, which comes
        // back here.
        if (selectedBook == null) {
            loadSelectedBook();
            return;
        }
        requesting = true;
        ListenListRequest request = new ListenListRequest(new ListenListResponseListener(this), new ListenListErrorListener(this));
        int gradeConstant = selectedBook.grade;
        // grades 10 to 12 are requested as grade 512
        if (gradeConstant == 10 || gradeConstant == 11 || gradeConstant == 12) {
            gradeConstant = 512;
        }
        request.setPageInfo(gradeConstant, selectedBook.pressId, currentPage);
        requestQueue.add(request);
    }

    /**
     * Appends one page to allItems; a null page is skipped, and duplicates are kept. The parameter
     * listenInfos hides the field of the same name.
     */
    final void appendInfos(List<ListenListRequest.ListenData.ListenInfo> allItems, List<ListenListRequest.ListenData.ListenInfo> listenInfos) {
        if (listenInfos != null) {
            allItems.addAll(listenInfos);
        }
    }


    final void setBannerInfos(List<ListenListRequest.ListenData.ListenInfo> banner) {
        // A null list clears both fields, so updateBanner then removes the header.
        if (banner == null) {
            bannerInfos = null;
            bannerItems = null;
        } else {
            int size = banner.size();
            // For example 14 banner entries give 10 PageItems while bannerInfos still holds all
            // 14.
            if(size > MAX_BANNER_COUNT){
                size = MAX_BANNER_COUNT;
            }
            bannerInfos = banner;
            bannerItems = new AutoScrollViewPager.PageItem[size];
            for(int i = 0; i<size; i++){
                // Each page shows the entry's banner image URL with gc_app_ads as its default
                // drawable and an empty title.
                bannerItems[i] = new AutoScrollViewPager.PageItem(banner.get(i).banner, R.drawable.gc_app_ads, "");
            }
        }
    }


    /**
     * Ends the list's refresh and load-more indicators only once no request is pending; if no rows
     * were loaded the list is swapped for the error tips, whose tap retries through showList.
     */
    final void stopRefresh() {
        if (!requesting) {
            listView.showRefreshSuccessDelayed();
            listView.showLoadSuccess();
            if (listenInfos.size() == 0) {
                listView.setVisibility(View.GONE);
                errorTips.setVisibility(View.VISIBLE);
            }
        }
    }


    final void refreshAdapter() {
        // The adapter is created and attached on the first call only; later calls just notify it,
        // since it reads listenInfos directly.
        if (adapter == null) {
            adapter = new ListenListAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Saves a download entry for the info through AsyncDictDatabase with code 1;
     * ListenInfoOpenCallback receives this activity and the same info. Banner clicks reach this
     * path.
     */
    final void downloadInfo(ListenListRequest.ListenData.ListenInfo info) {
        DownloadListenDb.DownloadListenItem item = new DownloadListenDb.DownloadListenItem(info);
        ListenInfoOpenCallback callback = new ListenInfoOpenCallback(this, info);
        AsyncDictDatabase database = AsyncDictDatabase.getInstance(this);
        database.saveItem(1, this, item, callback);
    }

    private void bindListeners() {
        contentView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        gradeView.setOnClickListener(this);
        // Pull-to-refresh and load-more events from the list go to this listener, which holds the
        // activity.
        listView.setOnRefreshListener(new ListenListPagingListener(this));
    }


    @Override
    public void onClick(View v) {
        // Views are compared with equals on the three registered click targets; any other view
        // does nothing.
        if (v.equals(backButton)) {
            finish();
        } else if (v.equals(gradeView)) {
            showGradeMenu(v);
        } else if(v.equals(contentView)) {
            showList();
        }
    }


    /**
     * A new popup is built on every tap and opened below the grade label; the chosen grade goes to
     * ListenListFilterListener, which holds this activity.
     */
    private void showGradeMenu(View v) {
        GradePopupWindow popup = new GradePopupWindow(this);
        popup.setGradeSelectedListener(new ListenListFilterListener(this));
        popup.showBelow(v);
    }


    final void updateGradeLabel() {
        // Stays 0 when no book is set, so the label is hidden in that case too.
        int tipViewText = 0;
        if (selectedBook != null) {
            tipViewText = getGradeStringId(selectedBook.grade);
        }
        if (tipViewText > 0) {
            gradeView.setText(tipViewText);
            gradeView.setVisibility(View.VISIBLE);
        } else {
            gradeView.setVisibility(View.GONE);
        }
    }

    /**
     * Updates only rows now on screen; a child's index is its list position minus the first
     * visible position, e.g. with positions 5 to 8 visible the children 0 to 3 are checked. Views
     * without a ViewHolder tag are skipped, an empty or null URL does nothing, and every visible
     * row whose audio equals the URL is updated.
     */
    public void updateStateByUrl(String audio, int newState, int rate) {
        if (!TextUtils.isEmpty(audio)) {
            int start = listView.getFirstVisiblePosition();
            int end = listView.getLastVisiblePosition();
            for (int i = start; i <= end; i++) {
                View ele = listView.getChildAt(i - start);
                ViewHolder holder = (ViewHolder) ele.getTag();
                if (holder != null) {
                    String eleAudio = holder.info.audio;
                    if (eleAudio.equals(audio)) {
                        updateItemState(holder, newState, rate);
                    }
                }
            }
        }
    }

    /**
     * Each case sets the full visible set of controls for a state, so a recycled row keeps no
     * controls from its earlier state. rate is applied only for STATE_DOWNLOADING, as the progress
     * value.
     */
    final void updateItemState(ViewHolder holder, int newState, int rate) {
        int progress;
        switch (newState) {
            case STATE_DOWNLOADING:
                holder.downloadView.setVisibility(View.GONE);
                holder.playView.setVisibility(View.GONE);
                holder.stateText.setText(R.string.download_state_downloading);
                holder.stateText.setVisibility(View.VISIBLE);
                holder.progressView.setVisibility(View.VISIBLE);
                holder.pauseView.setVisibility(View.VISIBLE);
                progress = rate;
                holder.progressView.setProgress(progress);
                break;
            case STATE_COMPLETE:
                holder.downloadView.setVisibility(View.GONE);
                holder.pauseView.setVisibility(View.GONE);
                holder.stateText.setVisibility(View.GONE);
                holder.progressView.setProgress(0);
                holder.progressView.setVisibility(View.GONE);
                holder.playView.setVisibility(View.VISIBLE);
                break;
            case STATE_STOPPED:
                holder.pauseView.setVisibility(View.GONE);
                holder.playView.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.GONE);
                holder.stateText.setText("");
                holder.stateText.setVisibility(View.GONE);
                holder.downloadView.setVisibility(View.VISIBLE);
                break;
            case STATE_PREPARING:
                holder.stateText.setVisibility(View.GONE);
                holder.pauseView.setVisibility(View.GONE);
                holder.playView.setVisibility(View.GONE);
                holder.progressView.setProgress(0);
                // Preparing shows an empty progress ring together with the download button.
                holder.progressView.setVisibility(View.VISIBLE);
                holder.downloadView.setVisibility(View.VISIBLE);
                break;
            case STATE_IDLE:
                holder.stateText.setVisibility(View.GONE);
                holder.pauseView.setVisibility(View.GONE);
                holder.playView.setVisibility(View.GONE);
                holder.progressView.setProgress(0);
                holder.progressView.setVisibility(View.GONE);
                holder.downloadView.setVisibility(View.VISIBLE);
                break;
            case STATE_WAITING:
                // Waiting looks like downloading but with progress reset to 0 and the waiting
                // text.
                holder.downloadView.setVisibility(View.GONE);
                holder.playView.setVisibility(View.GONE);
                holder.progressView.setProgress(0);
                holder.progressView.setVisibility(View.VISIBLE);
                holder.pauseView.setVisibility(View.VISIBLE);
                holder.stateText.setText(R.string.download_state_waiting);
                holder.stateText.setVisibility(View.VISIBLE);
                break;
            default:
                LogUtils.log(newState);
                break;
        }
    }

    private void registerAudioReceiver() {
        // The action strings, including the spelling "watting", must equal the ones the sender
        // uses or the broadcast is never delivered here.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.kk.yingyu100.action.broadcast_listen_audio_start");
        filter.addAction("com.kk.yingyu100.action.broadcast_listen_audio_step");
        filter.addAction("com.kk.yingyu100.action.broadcast_listen_audio_watting");
        filter.addAction("com.kk.yingyu100.action.broadcast_listen_audio_finish");
        audioStateReceiver = new AudioStateReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(audioStateReceiver, filter);
    }

    private void unregisterAudioReceiver() {
        // Clearing the field makes a second call a no-op.
        if (audioStateReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(audioStateReceiver);
            audioStateReceiver = null;
        }
    }

    private void startLoadingAnimation() {
        loadingView.setVisibility(View.VISIBLE);
        // The loading view's background must be an AnimationDrawable for this cast; a null
        // background only skips start.
        AnimationDrawable loadingAnim = (AnimationDrawable) loadingView.getBackground();
        if (loadingAnim != null) {
            loadingAnim.start();
        }
    }

    final void stopLoadingAnimation() {
        loadingView.setVisibility(View.GONE);
        AnimationDrawable loadingAnim = (AnimationDrawable) loadingView.getBackground();
        if (loadingAnim != null) {
            loadingAnim.stop();
        }
    }

    /**
     * Banner page indexes map to bannerInfos, and the size check ignores any index past its end.
     */
    @Override
    public void onItemClick(int index) {
        if (bannerInfos != null && bannerInfos.size() > index) {
            downloadInfo(bannerInfos.get(index));
        }
    }


    /**
     * Bound to one row view; info is replaced on every bind so URL matching and download clicks
     * always use the row's current item.
     */
    class ViewHolder {
        public NetworkImageView cover;
        public TextView nameText;
        public TextView detailText;
        public TextView stateText;
        public CircleSeebar progressView;
        public View downloadView;
        public View pauseView;
        public TextView playView;
        public ListenListRequest.ListenData.ListenInfo info;
    }

    /**
     * Reads the activity's listenInfos for every call, so the count follows that list as it grows.
     */
    class ListenListAdapter extends BaseAdapter implements View.OnClickListener {
        final ListenListActivity activity = ListenListActivity.this;

        @Override
        public Object getItem(int position) {
            return getInfo(position);
        }

        @Override
        public int getCount() {
            return listenInfos.size();
        }

        public ListenListRequest.ListenData.ListenInfo getInfo(int position) {
            return listenInfos.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are inflated and looked up only when none is recycled; the day or night layout
            // is chosen at that point, so a recycled view keeps the mode it was built in.
            if (convertView == null) {
                if(UiUtil.isDayMode(getApplicationContext())){
                    convertView = View.inflate(getApplicationContext(),
                        R.layout.view_item_listen_list, null);
                }else{
                    convertView = View.inflate(getApplicationContext(),
                            R.layout.view_item_listen_list_night, null);
                }
                ViewHolder holder = new ViewHolder();
                holder.progressView = (CircleSeebar) convertView.findViewById(R.id.cs_listen_item_progress);
                // This value is always overwritten below, since both states set on bind reset
                // progress to 0.
                holder.progressView.setProgress(30);
                holder.cover = (NetworkImageView) convertView.findViewById(R.id.ic_cover_listen_item);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name_listen_child);
                holder.detailText = (TextView) convertView.findViewById(R.id.tv_detail_listen_child);
                holder.stateText = (TextView) convertView.findViewById(R.id.tv_state_listen_item);
                holder.downloadView = convertView.findViewById(R.id.iv_listen_card_download);
                holder.pauseView = convertView.findViewById(R.id.iv_listen_card_pause);
                holder.playView = (TextView) convertView.findViewById(R.id.iv_listen_card_play);
                View cutLine=convertView.findViewById(R.id.listen_list_item_cut_line);
                if(UiUtil.isDayMode(ListenListActivity.this)){
                    cutLine.setBackgroundColor(getResources().getColor(R.color.cut_line_color));
                }else {
                    cutLine.setBackgroundColor(getResources().getColor(R.color.cut_line_color_night));
                }

                holder.downloadView.setOnClickListener(this);
                // The download button carries its holder so the adapter's onClick can find the row
                // it belongs to.
                holder.downloadView.setTag(holder);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            ListenListRequest.ListenData.ListenInfo info = getInfo(position);
            holder.info = info;
            holder.cover.setImageUrl(info.cover, LruCacheImageLoader.getInstance(requestQueue).getImageLoader());
            holder.nameText.setText(info.name);
            holder.detailText.setText(info.title);

            // The shown state is rebuilt from the cache on each bind: cached audio shows the play
            // control, anything else the idle download button. A download in progress therefore
            // shows as idle after scrolling until its next broadcast.
            if (ListenDetailInfoRequest.hasAudioAndCache(ListenListActivity.this, info.id + "", info.audio)) {
                updateItemState(holder, STATE_COMPLETE, 0);
            } else {
                updateItemState(holder, STATE_IDLE, 0);
            }

            // A fresh listener is attached on every bind so a recycled row opens its current item.
            convertView.setOnClickListener(new ListenItemDownloadClickListener(this, info));
            return convertView;
        }


        @Override
        public int getViewTypeCount() {
            return 1;
        }


        /**
         * Handles taps on a row's download button only; whole-row taps use the listener set in
         * getView.
         */
        @Override
        public void onClick(View v) {
            ViewHolder holder = (ViewHolder) v.getTag();
            // The button is swapped for pause before the save completes;
            // ListenDownloadStartCallback gets the holder to continue the row from there.
            holder.downloadView.setVisibility(View.GONE);
            holder.pauseView.setVisibility(View.VISIBLE);
            DownloadListenDb.DownloadListenItem item = new DownloadListenDb.DownloadListenItem(holder.info);
            ListenDownloadStartCallback callback = new ListenDownloadStartCallback(this, holder);
            AsyncDictDatabase database = AsyncDictDatabase.getInstance(ListenListActivity.this);
            database.saveItem(1, ListenListActivity.this, item, callback);
            Analytics.onEvent(getApplicationContext(), "listen_list_download_click");
        }
    }

    private class AudioStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every action carries the audio URL; waiting and start both show 0 progress.
            if (action.equals("com.kk.yingyu100.action.broadcast_listen_audio_watting")) {
                String audio = intent.getStringExtra("com.kk.yingyu100.action.param_listen_audio_url");
                updateStateByUrl(audio, STATE_WAITING, 0);
            } else if (action.equals("com.kk.yingyu100.action.broadcast_listen_audio_start")) {
                String audio = intent.getStringExtra("com.kk.yingyu100.action.param_listen_audio_url");
                updateStateByUrl(audio, STATE_DOWNLOADING, 0);
            } else if (action.equals("com.kk.yingyu100.action.broadcast_listen_audio_step")) {
                String audio = intent.getStringExtra("com.kk.yingyu100.action.param_listen_audio_url");
                // The step action adds the progress rate, which defaults to 0 when the extra is
                // absent.
                int rate = intent.getIntExtra("com.kk.yingyu100.action.param_listen_audio_step", 0);
                updateStateByUrl(audio, STATE_DOWNLOADING, rate);
            } else if (action.equals("com.kk.yingyu100.action.broadcast_listen_audio_finish")) {
                String audio = intent.getStringExtra("com.kk.yingyu100.action.param_listen_audio_url");
                // A finish without the complete flag counts as failed and puts the download button
                // back through STATE_STOPPED.
                boolean ok = intent.getBooleanExtra("com.kk.yingyu100.action.param_listen_audio_complete", false);
                if (ok) {
                    updateStateByUrl(audio, STATE_COMPLETE, 0);
                } else {
                    updateStateByUrl(audio, STATE_STOPPED, 0);
                }
            }
        }
    }

}
