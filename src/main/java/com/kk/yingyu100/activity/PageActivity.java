/*
 * Shows a unit's book pages in a swipeable gallery and plays the sentences tied to tappable page
 * anchors through a SentenceFragment placed beside the pages. onCreate reads the unit id and start
 * page from the intent, builds views and listeners, then asks BookDataManager for pages; onResult
 * stores them and setupPager either binds the pager at once, preloads page images, or asks the
 * user about downloading or updating the dictionary file. The fields currentItem, player, unitId
 * and selectedSentence are shared by the play helpers, which compare them to decide whether a
 * fresh fragment is needed. The fragment reports back through the SentenceCallback methods, which
 * keep button icons, the pause panel and the sentence text in step.
 */
package com.kk.yingyu100.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kk.yingyu100.R;
import com.kk.yingyu100.data.BookDataManager;
import com.kk.yingyu100.data.TaskExecutor.ResultCallback;
import com.kk.yingyu100.book.db.BookUtils;
import com.kk.yingyu100.book.db.DictionaryDb;
import com.kk.yingyu100.book.db.PageStore.Anchor;
import com.kk.yingyu100.book.db.PageStore.Page;
import com.kk.yingyu100.book.db.BlockDao.Sentence;
import com.kk.yingyu100.book.db.UnitDao;
import com.kk.yingyu100.download.DownloadUtils;
import com.kk.yingyu100.fragment.SentenceFragment;
import com.kk.yingyu100.fragment.SentenceFragment.SentenceCallback;
import com.kk.yingyu100.imagecache.ImageFetcher;
import com.kk.yingyu100.imagecache.VolleyManager;
import com.kk.yingyu100.player.Player;
import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.LogUtils;
import com.kk.yingyu100.utils.NetworkUtil;
import com.kk.yingyu100.utils.UiUtil;
import com.kk.yingyu100.view.ActionCallback;
import com.kk.yingyu100.view.CircleHintView;
import com.kk.yingyu100.view.DatabaseImageView;
import com.kk.yingyu100.view.DownloadDialog;
import com.kk.yingyu100.view.GalleryViewPager;
import com.kk.yingyu100.view.ReadSettingView;
import com.kk.yingyu100.view.SpotlightView2;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/*
 * The page content activity!
 */
public class PageActivity extends BaseFragmentActivity implements View.OnClickListener, ResultCallback,
        SentenceCallback, DatabaseImageView.OnAnchorClickListener {
    /**
     * onCreate accepts this extra as either an int or a numeric string.
     */
    public static final String EXTRA_UNIT_ID = "unit_id";
    /**
     * Required; it is compared with Page.pageNo in selectStartPage, and an empty value finishes
     * the activity.
     */
    public static final String EXTRA_START_PAGE = "start_page";

    RelativeLayout contentLayout;
    ViewGroup pageContainer;
    FrameLayout sentenceContainer;
    GalleryViewPager pageViewPager;
    /**
     * selectStartPage sets this to the first loaded item; refreshButtonStates, hasSentences,
     * isSentenceChanged and playWithMode read its anchors.
     */
    PageItem currentItem;
    /**
     * Null until the first sentence is played; playSentence replaces it with a new fragment
     * whenever the requested sentence differs from what it holds and from the last selection.
     */
    SentenceFragment player;
    /**
     * The same fragment as player, held as ActionCallback so playSentence can send it gendu and
     * liandu clicks when it is reused.
     */
    private ActionCallback activeFragment;
    DownloadDialog dialog;
    /**
     * -1 means no sentence chosen yet; playWithMode then falls back to the first anchor's bid.
     */
    int selectedSentence = -1;
    /**
     * Starts as the unit id from the intent; selectSentence overwrites it with the page id of the
     * last chosen sentence, and preloadSentences keeps only pages whose unitId matches it.
     */
    int unitId;
    private String startPage;
    List<PageItem> pageItems;

    private CircleHintView tipsPopup;

    private TextView backButton;
    ImageView sentenceButton;
    ImageView pageButton;
    private ImageView continuousPlayButton;
    private ImageView followPlayButton;
    private ImageView translateButton;
    private TextView titleText;

    private View translatePanel;
    private View loadingView;

    private View pausePanel;
    private TextView chineseText;
    private TextView englishText;
    View sentenceInfoView;
    private View readSettingButton;
    ReadSettingView readSettingView;
    View maskLayer;

    /**
     * voiceType, readingMode and voiceSpeed come from SettingDao in initViews and are handed to
     * each new fragment through setRepeatConfig.
     */
    int voiceType;

    private View playButton;
    private DatabaseImageView currentImageView;
    private String currentFileName;

    /**
     * True means the Chinese line is hidden: refreshButtonStates shows chineseText only when this
     * is false, and it is reloaded there from SettingDao.isInt11.
     */
    private boolean translationEnabled = true;
    /**
     * Set false by a drag; handleScrollState shows the edge toasts only when the pager goes idle
     * straight from a drag without settling.
     */
    private boolean pageIdle;
    /**
     * Comes from SettingDao.getBookId and, rather than unitId, is the id sent with the page
     * request.
     */
    private int savedUnitId;
    /**
     * True between animatePanelOpen and animatePanelClose; updateSentenceInfo reads it.
     */
    private boolean sentencePanelShown;
    private NetworkChangeReceiver networkReceiver;

    /**
     * Registered at the start of onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver homeKeyReceiver = new HomeKeyReceiver(this);

    int readingMode;
    float voiceSpeed;
    /**
     * Reset to 0 at the start of each preloadSentences run.
     */
    int loadedCount = 0;

    /**
     * Pairs one page with its unit info; the unit's name becomes the title in selectStartPage.
     */
    public static class PageItem {
        private final Page pageData;
        final UnitDao.UnitInfo translationData;

        public PageItem(Page p, UnitDao.UnitInfo translation) {
            this.pageData = p;
            this.translationData = translation;
        }
    }

    /**
     * Offers the update dialog when a connectivity broadcast shows wifi connected and the current
     * book's dictionary file is out of date; other actions in its filter pass through without
     * effect.
     */
    class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // check network state
                ConnectivityManager mgr = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mWifi = mgr
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo.State state = mWifi.getState();
                boolean connected = state == NetworkInfo.State.CONNECTED;
                if (!connected)
                    return;

                // needsUpdate is false for an empty name or while a download of the file is
                // running, so an active download suppresses the dialog.
                if (needsUpdate(currentFileName)) {
                    showUpdateDialog(currentFileName);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before the intent checks means the unconditional unregister in onDestroy has
        // a matching registration even when onCreate finishes early.
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        // read the unit id from the intent
        unitId = getIntent().getIntExtra(EXTRA_UNIT_ID, 0);
        // The int lookup defaults to 0; a string extra such as "12" then gives 12, and a
        // non-numeric string makes Integer.valueOf throw NumberFormatException.
        if (unitId == 0) {
            String unitIdStr = getIntent().getStringExtra(EXTRA_UNIT_ID);
            if (!TextUtils.isEmpty(unitIdStr)) {
                unitId = Integer.valueOf(unitIdStr);
            }
        }

        // 0 after both lookups means no usable unit id was passed.
        if (unitId == 0) {
            // finish current activity for error case!
            LogUtils.logCode(unitId);
            this.finish();
            return;
        }

        startPage = getIntent().getStringExtra(EXTRA_START_PAGE);
        if (TextUtils.isEmpty(startPage)) {
            this.finish();
            return;
        }
        // init layout
        if (UiUtil.isDayMode(this)) {
            // Both day and night layouts must provide every id that initViews looks up.
            setContentView(R.layout.activity_page);
        } else {
            setContentView(R.layout.activity_page_night);
        }
        // initViews must run before bindListeners, which dereferences the fields it fills, and
        // loadUnitData runs last because its result reaches setupPager, which needs the pager.
        initViews();
        bindListeners();
        loadUnitData();
    }

    @Override
    protected boolean isVolumeDialogEnabled() {
        // The volume dialog is enabled only while a sentence fragment exists and is playing.
        return player == null ? false : player.isPlaying();
    }

    private void bindListeners() {
        maskLayer.setOnClickListener(this);
        continuousPlayButton.setOnClickListener(this);
        followPlayButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        sentenceButton.setOnClickListener(this);
        translateButton.setOnClickListener(this);
        pageButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        translatePanel.setOnClickListener(this);
        pageViewPager.setOnClickListener(this);
        readSettingButton.setOnClickListener(this);
        // Page changes and the two setting-panel events go to separate listener objects that hold
        // this activity.
        pageViewPager.setOnPageChangeListener(new PagePageChangeListener(this));
        readSettingView.setOnPageSettingClickListener(new ReadSettingChangeListener(this));
        readSettingView.setOnAnimationListener(new ReadSettingPanelListener(this));
    }

    private void initViews() {
        readSettingButton = findViewById(R.id.btn_read_setting);
        pageViewPager = (GalleryViewPager) findViewById(R.id.page_viewpager);
        continuousPlayButton = (ImageView) findViewById(R.id.btn_liandu);
        followPlayButton = (ImageView) findViewById(R.id.btn_gendu);
        translateButton = (ImageView) findViewById(R.id.btn_translate);
        pageItems = new ArrayList<PageItem>();
        readSettingView = (ReadSettingView) findViewById(R.id.view_read_setting_view);
        readSettingView.setDefaultTime(0);
        readSettingView.setIsShowPronunciation(false);
        readSettingView.setIsShowSpeedPanel(false);
        readSettingView.setIsShowReaptCount(false);
        maskLayer = findViewById(R.id.tv_mask_layer);
        tipsPopup = new CircleHintView(this);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        translatePanel = findViewById(R.id.fl_translate_panel);
        playButton = findViewById(R.id.btn_play);
        pausePanel = findViewById(R.id.rl_pause_panel);
        loadingView = findViewById(R.id.view_loading_info);
        sentenceInfoView = findViewById(R.id.view_sentence_info);
        chineseText = (TextView) findViewById(R.id.tv_chinese);
        englishText = (TextView) findViewById(R.id.tv_english);
        pageContainer = (ViewGroup) findViewById(R.id.ll_page_container);
        sentenceContainer = (FrameLayout) findViewById(R.id.fl_sentence_container);
        backButton = (TextView) findViewById(R.id.page_button_back);
        sentenceButton = (ImageView) findViewById(R.id.btn_change_sentence);
        pageButton = (ImageView) findViewById(R.id.btn_change_page);
        titleText = (TextView) findViewById(R.id.page_title);

        // Read back in the order SettingDao.setReaderSize stores them (see ReadSettingChangeListener).
        SettingDao.SettingRow setting = SettingDao.getOrLoadSettings(getApplicationContext());
        voiceType = setting.sizeTextColor;
        voiceSpeed = setting.sizeSpacing;
        readingMode = setting.sizeBackground;
        // Pushes the stored values into readSettingView so the panel opens showing what was saved.
        applyReadSettings(readingMode, voiceType, voiceSpeed);
    }

    /**
     * Keeps the three values in fields so later fragments receive them through setRepeatConfig,
     * then redraws the settings panel with them.
     */
    protected void applyReadSettings(int readMode, int voiceType, float speed) {
        this.voiceType = voiceType;
        this.voiceSpeed = speed;
        this.readingMode = readMode;
        readSettingView.setSettings(readingMode, voiceType, speed, true);
    }

    /**
     * The receiver is kept in a field so onDestroy can unregister it; the null check there covers
     * the case where this method never ran.
     */
    final void registerNetworkReceiver() {
        networkReceiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(homeKeyReceiver);
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
    }

    /**
     * Edge toasts appear only for a drag that ends without settling: at page 0 a drag sets
     * pageIdle false, the pager cannot move, IDLE follows directly and the start toast shows; a
     * drag that does turn the page passes through SETTLING, sets pageIdle true and shows nothing.
     * With a single page both toasts can appear.
     */
    public void handleScrollState(int state) {
        boolean atPageStart = false;
        boolean atPageEnd = false;

        switch (state) {
            case GalleryViewPager.SCROLL_STATE_DRAGGING:
                pageIdle = false;
                break;

            case GalleryViewPager.SCROLL_STATE_SETTLING:
                pageIdle = true;
                break;

            case GalleryViewPager.SCROLL_STATE_IDLE:
                if (pageViewPager.getCurrentItem() == pageViewPager.getAdapter().getCount()-1) {
                    atPageEnd = true;
                } else {
                    atPageEnd = false;
                }
                if (atPageEnd && !pageIdle) {
                    showToast(R.string.page_end_toast_text);
                }

                if (pageViewPager.getCurrentItem() == 0) {
                    atPageStart = true;
                } else {
                    atPageStart = false;
                }

                if (atPageStart && !pageIdle) {
                    showToast(R.string.page_start_toast_text);
                }
                pageIdle = true;
                break;
        }
    }

    /**
     * Picks icons for the four action buttons from the current page's anchors and the fragment's
     * mode, then re-reads the translation setting to set the Chinese line and the translate icon;
     * it returns early, changing nothing, when currentItem, its page or the anchors are null.
     */
    protected void refreshButtonStates() {
        if (currentItem == null) {
            LogUtils.logMissingData();
            return;
        }

        if (currentItem.pageData == null) {
            LogUtils.logMissingData();
            return;
        }

        if (currentItem.pageData.anchors == null) {
            LogUtils.logMissingData();
            return;
        }

        boolean hasSentences = true;
        if (currentItem.pageData.anchors == null || currentItem.pageData.anchors.length == 0) {
            hasSentences = false;
        }
        if (hasSentences) {
            // The liandu icon is highlighted only while liandu is actually playing, whereas the
            // gendu icon stays highlighted for as long as the fragment is in GENDU mode.
            if (player != null && player.getPlayMode() == Player.PlayMode.LIANDU && player.isPlaying()) {
                continuousPlayButton.setImageResource(R.drawable.selector_button_liandu_selected);
            } else {
                continuousPlayButton.setImageResource(R.drawable.selector_button_liandu);
            }
            sentenceButton.setImageResource(R.drawable.selector_button_page);
            if (player != null && player.getPlayMode() == Player.PlayMode.GENDU) {
                followPlayButton.setImageResource(R.drawable.selector_button_gendu_selected);
            } else {
                followPlayButton.setImageResource(R.drawable.selector_button_gendu);
            }
            if (player != null) {
                if (player.getChineseMode()) {
                    translateButton.setImageResource(R.drawable.selector_button_translate_selected);
                } else {
                    translateButton.setImageResource(R.drawable.selector_button_translate);
                }
            } else {
                if (translationEnabled) {
                    translateButton.setImageResource(R.drawable.selector_button_translate_selected);
                } else {
                    translateButton.setImageResource(R.drawable.selector_button_translate);
                }
            }
        } else {
            continuousPlayButton.setImageResource(R.drawable.ic_lianxu_unclick);
            sentenceButton.setImageResource(R.drawable.ic_list_unclick);
            followPlayButton.setImageResource(R.drawable.ic_speker_unclick);
            translateButton.setImageResource(R.drawable.ic_translate_unclick);
            hasSentences = false;
        }

        // The translate icon chosen above is replaced from here on, so the stored setting, not the
        // fragment's Chinese mode, decides the final icon.
        translationEnabled = SettingDao.isInt11(getApplicationContext());

        if (!translationEnabled) {// button will be default
            translateButton.setImageResource(R.drawable.selector_button_translate_selected);
            chineseText.setVisibility(View.VISIBLE);
        } else {
            chineseText.setVisibility(View.GONE);
            translateButton.setImageResource(R.drawable.selector_button_translate);
        }

        // A page without anchors always ends with the disabled translate icon, whatever the
        // setting says.
        if (!hasSentences) {// button will unclick
            translateButton.setImageResource(R.drawable.ic_translate_unclick);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onEvent(this, "page_resume");
    }

    private void loadUnitData() {
        // Command 5 tags this request; the pages come back asynchronously to onResult, which
        // switches on the same number.
        savedUnitId = SettingDao.getBookId(this);
        BookDataManager.getInstance().requestPages(5, savedUnitId,
                this);
    }

    @Override
    public void onResult(int cmd, Object result) {
        switch (cmd) {
            case 5:
                // The cast is unchecked; a null or empty list only logs, leaving the pager without
                // an adapter.
                this.pageItems = (List<PageItem>) result;
                if (this.pageItems == null || this.pageItems.size() == 0) {
                    LogUtils.logMissingData();
                } else {
                    // The book name doubles as the dictionary file key for every later download
                    // and update check.
                    currentFileName = BookUtils.getBookName(this);
                    setupPager(currentFileName);
                }
                break;

            default:
                LogUtils.logCode(cmd);
                break;
        }
    }

    /**
     * Chooses how to show pages for the dictionary file; an existing adapter makes it return at
     * once, so repeat calls (for example from showUpdateDialog without network) cannot rebind the
     * pager.
     */
    private void setupPager(String file) {
        if (TextUtils.isEmpty(file))
            return;

        if (pageViewPager.getAdapter() != null)
            return;

        // An up-to-date dictionary binds the pager straight away; with no network or only mobile
        // data, just the page images are preloaded; on wifi the download state decides.
        boolean offline = DictionaryDb.getInstance(file).isUpToDate();
        if (offline) {
            SentencePagerAdapter imagePageViewAdapter = new SentencePagerAdapter(offline);
            pageViewPager.setAdapter(imagePageViewAdapter);
            selectStartPage();
        } else if (!NetworkUtil.isNetworkConnected(this)
                || NetworkUtil.isMobileConnected(this)) {
            // just use picture without sentence
            preloadSentences(offline);
        } else {
            checkUpdateNeeded(file);
        }
    }

    /**
     * Skips any prompt and just preloads images when either stored timestamp is less than a day
     * old or a download for the file is queued, active or being deleted; an existing outdated file
     * gets the update dialog and a missing one the download dialog.
     */
    private void checkUpdateNeeded(String file) {
        long update = SettingDao.getText4Value(this);
        if (update > 0) {
            // Whole days elapsed: a value stored 3 hours ago gives 10800000 / 86400000 = 0, so
            // images are preloaded; one stored 2 days ago gives 2 and falls through.
            long daysLong = (System.currentTimeMillis() - update) / 86400000L;
            int days = (int) daysLong;
            // Only days == 0 passes, since every value meeting it is also below 7.
            if (days < 7 && days == 0) {
                preloadSentences(false);
                return;
            }
        }

        update = SettingDao.getText5Value(this);
        long dayLong = (System.currentTimeMillis() - update) / 86400000L;
        int day = (int) dayLong;
        // A stored value of 0 never matches here; a timestamp ahead of the clock gives zero or
        // negative days and counts as recent.
        if (update > 0 && day <= 0) {
            preloadSentences(false);
        } else if (DownloadUtils.isQueued(file)) {
            preloadSentences(false);
        } else if (DownloadUtils.isActive(file)) {
            preloadSentences(false);
        } else if (DownloadUtils.isDictDeleting(file)) {
            preloadSentences(false);
        } else if (DownloadUtils.hasDictFile(file)) {
            boolean updateNeed = DownloadUtils.needsUpdate(file);
            if (updateNeed) {// need update
                showUpdateDialog(file);
            } else {// have the newest and offline
                preloadSentences(false);
            }
        } else if (DownloadUtils.isFileComplete(getApplicationContext(), file)) {
            showDownloadDialog(file);
        } else {
            showDownloadDialog(file);// need download file
        }
    }

    /**
     * True only for a non-empty name whose dictionary file exists, is not downloading, and reports
     * that an update is needed.
     */
    private boolean needsUpdate(String file) {
        if (TextUtils.isEmpty(file))
            return false;

        if (DownloadUtils.hasDictFile(file) && !DownloadUtils.isRunning(file)) {
            if (DownloadUtils.needsUpdate(file)) {
                return true;
            }
        }
        return false;
    }

    private void showUpdateDialog(String file) {
        if (TextUtils.isEmpty(file))
            return;

        // Repeated network broadcasts would otherwise stack one update dialog on another.
        if (dialog != null && dialog.isShowing()) {
            // dialog shown, skip other check!
            return;
        }

        dialog = new DownloadDialog(this);
        dialog.hideOnlineButton();
        // Wifi and mobile get different texts and listener classes; with neither connected no
        // dialog appears and setupPager is tried again.
        if (NetworkUtil.isWifiConnected(getApplicationContext())) {
            dialog.setOutlineText(R.string.use_out_line_update);
            dialog.setContentText(R.string.dialog_alert_download_content_update);
            dialog.setPromptText(R.string.dialog_alert_download_content_prompt_update);

            dialog.setOfflineListener(new PageOpenClickListener(this, file));
            dialog.setDismissListener(new PageOpenCancelListener(this, file));
            dialog.show();
        } else if (NetworkUtil.isMobileConnected(getApplicationContext())) {
            dialog.setOutlineText(R.string.use_out_line_update_mobile);
            dialog.setContentText(R.string.dialog_alert_download_content_update_mobile);
            dialog.setPromptText(R.string.dialog_alert_download_content_prompt_update_mobile);

            dialog.setOfflineListener(new PageReloadClickListener(this, file));
            dialog.setDismissListener(new PageReloadCancelListener(this, file));
            dialog.show();
        } else {
            setupPager(file);
        }
    }

    /**
     * Builds a new dialog each time and does not store it in the dialog field, so the showing
     * check in showUpdateDialog does not see it.
     */
    private void showDownloadDialog(String file) {
        DownloadDialog newDialog = new DownloadDialog(this);
        newDialog.setOfflineListener(new PageCollectClickListener(this, file, newDialog));
        newDialog.setOnlineListener(new PageDialogClickListener(this, newDialog));
        newDialog.setCancelListener(new PageFeedbackClickListener(this, newDialog));
        newDialog.setDismissListener(new PageDialogCancelListener(this));
        newDialog.show();
    }

    /**
     * Starts a download only when storage is ready, no download of the file is active and
     * AppUtils.canDownload allows it.
     */
    final void cacheUnitIfWifi(String file) {
        if (AppUtils.isStorageReady()) {
            if (!DownloadUtils.isActive(file)) {
                if (AppUtils.canDownload(this, file)) {
                    DownloadUtils.startDownload(getApplicationContext(), file, false);
                }
            }
        }
    }

    /**
     * Covers the content with a half-transparent black layer holding a centred hint image; the
     * click listener receives the layer so a tap can remove it.
     */
    private void showTipsOverlay() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        final RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setBackgroundColor(0x80000000);
        relativeLayout.setLayoutParams(lp);
        contentLayout.addView(relativeLayout, lp);

        ImageView imageFilter = new ImageView(this);
        imageFilter.setImageResource(R.drawable.tips_scale);
        RelativeLayout.LayoutParams lpItem = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpItem.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageFilter.setLayoutParams(lpItem);
        relativeLayout.addView(imageFilter);
        relativeLayout.setOnClickListener(new PageRemoveViewClickListener(this, relativeLayout));
    }

    /**
     * Shows the hint overlay while that prompt setting is on, takes item 0 as currentItem, updates
     * buttons and title, then moves the pager to the first page whose pageNo equals startPage;
     * with no match the pager stays where it is.
     */
    final void selectStartPage() {
        if (SettingDao.isPagePrompt(this)) {
            showTipsOverlay();
        }

        // An empty list leaves currentItem unset, so the button refresh and title are skipped.
        if (pageItems.size() == 0)
            return;

        currentItem = pageItems.get(0);
        if (currentItem == null) {
            LogUtils.logMissingData();
            return;
        }

        if (currentItem.translationData == null) {
            LogUtils.logMissingData();
            return;
        }

        if (currentItem.pageData == null) {
            LogUtils.logMissingData();
            return;
        }
        refreshButtonStates();
        setTitleFromUnit(currentItem.translationData.name);
        int count = pageItems.size();
        for (int i = 0; i < count; i++) {
            PageItem item = pageItems.get(i);
            // String equality: startPage "12" matches only a pageNo of exactly "12".
            if (item.pageData.pageNo.equals(this.startPage)) {
                pageViewPager.setCurrentItem(i);
                break;
            }
        }
    }

    /**
     * Keeps the text before the first dot, so "Unit 3.Food" becomes "Unit 3"; a name with no dot,
     * or starting with one, leaves the previous title in place.
     */
    final void setTitleFromUnit(String title) {
        if (!TextUtils.isEmpty(title)) {
            int index = title.indexOf(".");
            if (index > 0) {
                title = title.substring(0, index);
                titleText.setText(title);
            }
        }
    }

    /**
     * Loads images for at most the first three pages of the current unit, in list order: five
     * matching pages give three loads, two give two, none give none. Each load's callback gets the
     * number of loads started and the offline flag.
     */
    final void preloadSentences(boolean isOffLine) {
        loadedCount = 0;
        List<Page> eligiblePages = new ArrayList<Page>();
        for (PageItem item : pageItems) {
            // Only pages of the current unit are counted; pages of other units in the list are
            // ignored here.
            if (item.pageData.unitId == unitId) {
                eligiblePages.add(item.pageData);
            }
        }
        int size = eligiblePages.size();
        // load pictures for the first three pages
        int startIndex = 0;
        int loadCount = eligiblePages.size() <= 3 ? eligiblePages.size() : 3;
        for (int i = startIndex; i < loadCount; i++) {
            Page page = eligiblePages.get(i);
            long fetchTime = System.currentTimeMillis();
            VolleyManager.getInstance(this).loadWithFetcher(page.imageUri, new ImageFetcher(this, i, fetchTime),
                    new PageLoadCallback(this, loadCount, isOffLine));
        }
    }

    /**
     * While the sentence-tip prompt setting is on, a tap shows the tip instead of closing the
     * panel.
     */
    private void toggleSentenceList(View hintView) {
        if (!hasSentences()) {
            UiUtil.showShortToastRes(getApplicationContext(), R.string.no_translate_list);
            Analytics.onEvent(this, "page_disable_sentence_click");
            return;
        }

        if (SettingDao.isPagePrompt4(this)) {
            showSentenceTips(hintView);
        } else {
            closePanel();
            Analytics.onEvent(this, "page_undisable_sentence_click");
        }
    }

    /**
     * Chinese visibility is set from the old value before it flips: old true (hidden) shows the
     * Chinese and announces it, and the flag becomes false; the new value is saved before
     * refreshButtonStates reads it back.
     */
    private void toggleTranslation() {
        if (!hasSentences()) {
            UiUtil.showShortToastRes(getApplicationContext(), R.string.no_translate);
            Analytics.onEvent(this, "page_disable_translate_click");
        } else {
            // instanceof is also false for a null player, so no fragment means no call.
            if (player instanceof ActionCallback) {
                player.onChineseToggleClick();
            }
            if (!translationEnabled) {
                chineseText.setVisibility(View.GONE);
                UiUtil.showShortToastRes(getApplicationContext(), R.string.translate_closed);
            } else {
                chineseText.setVisibility(View.VISIBLE);
                UiUtil.showShortToastRes(getApplicationContext(), R.string.translate_opened);
            }
            translationEnabled = !translationEnabled;
            SettingDao.setInt11(getApplicationContext(), translationEnabled);
            refreshButtonStates();
            Analytics.onEvent(this, "page_undisable_translate_click");
        }
    }

    /**
     * A second tap in GENDU mode stops playback; otherwise the UI is reset and gendu starts from
     * the page's first anchor, whether or not something is already playing.
     */
    private void toggleFollowPlay() {
        if (!hasSentences()) {
            UiUtil.showShortToastRes(getApplicationContext(), R.string.no_audio_play);
            Analytics.onEvent(this, "page_disable_gendu_click");
        } else {
            if (player != null && player.getPlayMode() == Player.PlayMode.GENDU) {
                player.stopPlay();
                onPlayReady();
                UiUtil.showShortToastRes(getApplicationContext(), R.string.close_gendu);
            } else {
                onPlayReady();
                playWithMode(true, Player.PlayMode.GENDU);
            }
            Analytics.onEvent(this, "page_undisable_gendu_click");
        }
    }

    /**
     * Unlike gendu, the stop path needs the fragment to be playing in LIANDU; a paused liandu
     * restarts instead.
     */
    private void toggleContinuousPlay() {
        if (!hasSentences()) {
            UiUtil.showShortToastRes(getApplicationContext(), R.string.no_audio_play);
            Analytics.onEvent(this, "page_disable_liandu_click");
        } else {
            if (player != null && player.isPlaying()
                    && player.getPlayMode() == Player.PlayMode.LIANDU) {
                player.stopPlay();
                onPlayReady();
                UiUtil.showShortToastRes(getApplicationContext(), R.string.close_liandu);
            } else {
                onPlayReady();
                playWithMode(true, Player.PlayMode.LIANDU);
            }
            Analytics.onEvent(this, "page_undisable_liandu_click");
        }
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity, so each listener registered in bindListeners needs a
        // branch here or its taps do nothing.
        if (view.equals(backButton)) {
            this.finish();
        } else if (view.equals(sentenceButton)) {
            toggleSentenceList(view);
        } else if (view.equals(pageButton)) {
            openPanel();
        } else if (view.equals(translateButton)) {
            toggleTranslation();
        } else if (view.equals(followPlayButton)) {
            toggleFollowPlay();
        } else if (view.equals(continuousPlayButton)) {
            toggleContinuousPlay();
        } else if (view.equals(playButton)) {
            // The pause panel hides even when there is no fragment to resume.
            if (player != null)
                player.resumePlay();
            pausePanel.setVisibility(View.GONE);
        } else if (view.equals(translatePanel)) {
            // The first tap on the translation panel shows the pause tip while that prompt setting
            // is on; later taps pause playback.
            if (SettingDao.isPagePrompt5(this)) {
                showPauseTips(view);
            } else {
                if (player != null) {
                    player.pausePlay();
                    Analytics.onEvent(this, "page_read_pause_click");
                }
            }
        } else if (view.equals(readSettingButton)) {
            if (readSettingView.isPanelShown()) {
                readSettingView.hide();
            } else {
                readSettingView.show();
            }
        } else if (view.equals(maskLayer)) {
            readSettingView.hide();
        }
    }

    /**
     * The single-entry array is the form CircleHintView.show takes; its listener receives this
     * activity.
     */
    private void showPauseTips(View anchor) {
        String ptips[] = {
            UiUtil.getString2(getApplicationContext(), R.string.tips_pause)
        };
        tipsPopup.show(anchor, ptips, true, new PageFirstConfirmListener(this));
    }

    private void showSentenceTips(View anchor) {
        String ss[] = {
                UiUtil.getString2(getApplicationContext(), R.string.tips_page_sentence)
        };
        tipsPopup.show(anchor, ss, false, new PageSecondConfirmListener(this));
    }

    /**
     * False when there is no current item, no page, or a null or empty anchor array; the action
     * buttons use it to decide between a toast and real work.
     */
    private boolean hasSentences() {
        if (this.currentItem == null) {
            return false;
        }

        if (this.currentItem.pageData == null) {
            return false;
        } else if (this.currentItem.pageData.anchors == null) {
            return false;
        } else if (this.currentItem.pageData.anchors.length == 0) {
            return false;
        }

        return true;
    }

    /**
     * Sentence info is revealed only when a fragment is already playing; otherwise
     * onSentenceChanged reveals it later.
     */
    private void openPanel() {
        animatePanelOpen();
        if (player != null && player.isPlaying()) {
            updateSentenceInfo();
        }
    }

    final void closePanel() {
        animatePanelClose();
    }

    private void animatePanelOpen() {
        // The flag is set before the animations begin, so updateSentenceInfo sees the panel as
        // open during the slide.
        sentencePanelShown = true;
        Animation leftOutAnim = AnimationUtils.loadAnimation(this, R.anim.page_left_in);
        Animation rightInAnim = AnimationUtils.loadAnimation(this, R.anim.sentence_right_out);
        pageContainer.startAnimation(leftOutAnim);
        sentenceContainer.startAnimation(rightInAnim);
        rightInAnim.setAnimationListener(new PageImageModeAnimationListener(this));
    }

    private void animatePanelClose() {
        // Cleared at the start of the closing animation, while the panel is still visible.
        sentencePanelShown = false;
        Animation leftInAnim = AnimationUtils.loadAnimation(this, R.anim.page_left_out);
        Animation rightOutAnim = AnimationUtils.loadAnimation(this, R.anim.sentence_right_in);
        pageContainer.startAnimation(leftInAnim);
        sentenceContainer.startAnimation(rightOutAnim);
        rightOutAnim.setAnimationListener(new PageAnimationListener(this));
    }

    @Override
    public void onPrefixChanged(String prefix) {
    }

    @Override
    public void onAnchorClick(Anchor anchor, int unitId, int sentenceId) {
        if (SettingDao.isPagePrompt6(this)) {
            showAnchorTips(anchor, unitId, sentenceId);
        } else {
            selectSentence(unitId, sentenceId);
        }
    }


    /**
     * The candidate sentence is the first anchor's bid, replaced by selectedSentence once one was
     * chosen; a null or empty anchor array gives false, and a null currentItem would throw.
     */
    final boolean isSentenceChanged() {
        Anchor anchors[] = currentItem.pageData.anchors;
        if (anchors == null || anchors.length == 0)
            return false;

        int pageUnitId = anchors[0].bid;
        if (selectedSentence != -1)
            pageUnitId = selectedSentence;
        boolean changed = ((player == null) || (player.getVolumnId() != unitId) || (player
                .getUnitId() != pageUnitId))
                && ((unitId != this.unitId) || (pageUnitId != selectedSentence));
        return changed;
    }

    /**
     * Tapping the sentence already selected in DIANDU mode does nothing. During liandu or gendu
     * playback the existing fragment is moved to the tapped sentence and keeps its mode; otherwise
     * the sentence plays once as DIANDU.
     */
    final void selectSentence(int pageId, int sentenceId) {
        if (player != null && unitId == pageId && selectedSentence == sentenceId
                && player.getPlayMode() == Player.PlayMode.DIANDU) {
            return;
        }

        Player.PlayMode mode = Player.PlayMode.DIANDU;
        if (player != null) {
            mode = player.getPlayMode();
            if (player.isPlaying()
                    && (Player.PlayMode.LIANDU == mode || mode == Player.PlayMode.GENDU)) {
                player.setVolumnId(pageId);
                player.setUnitId(sentenceId);
                player.playFromCurrentUnit(mode);
            } else {
                playSentence(pageId, sentenceId, true, Player.PlayMode.DIANDU);
            }
        } else {
            playSentence(pageId, sentenceId, true, Player.PlayMode.DIANDU);
        }

        // Stored only after playSentence runs, because playSentence compares against the previous
        // selection to tell whether a new fragment is needed.
        unitId = pageId;
        selectedSentence = sentenceId;
    }

    /**
     * Ignored while the loading view shows (between onDownloadStart and onPlayPrepare). A target
     * differing from both the fragment and the last selection gets a new configured fragment,
     * unless liandu is already playing, when the current one is kept and re-committed; otherwise
     * the existing fragment is told to play in the given mode. Any exception finishes the
     * activity.
     */
    private void playSentence(int pageId, int sentenceId, boolean play, Player.PlayMode mode) {
        if (loadingView.getVisibility() == View.VISIBLE) {
            // loading... ignore others
            return;
        }

        try {
            if ((player == null || player.getVolumnId() != pageId || player.getUnitId() != sentenceId)
                    && (unitId != pageId || sentenceId != selectedSentence)) {
                // different from player
                if (player != null && mode == Player.PlayMode.LIANDU && player.isPlaying()) {
                    // continuous
                } else {
                    // Carries the Chinese mode of the old fragment over; with no fragment it
                    // starts as false.
                    boolean chineseVisible = player != null ? player.getChineseMode() : false;
                    player = new SentenceFragment();
                    player.setVolumnId(pageId);
                    player.hideChinese(!chineseVisible);
                    player.setUnitId(sentenceId);
                    player.setAutoPlay(play);
                    player.setReadMode(mode);
                    player.setRepeatConfig(readingMode, voiceType, voiceSpeed);
                }
                // This overrides the flag carried over just above, so translationEnabled decides
                // what the committed fragment shows (true hides the Chinese, as on the page).
                player.hideChinese(translationEnabled);
                // replace removes whichever fragment is in the sentence container, so only one
                // player is attached at a time.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fl_sentence_container, player);
                transaction.commit();
                activeFragment = player;
            } else {
                // Reusing the fragment: with play false nothing changes at all.
                if (play) {
                    player.setReadMode(mode);
                    if (mode == Player.PlayMode.GENDU) {
                        activeFragment.onGenduClick();
                    } else if (mode == Player.PlayMode.LIANDU) {
                        activeFragment.onLianduClick();
                    } else if (mode == Player.PlayMode.DIANDU) {
                        player.playDiandu();
                    }
                }
            }
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Liandu and gendu always start from the first anchor; DIANDU uses the selected sentence if
     * there is one. With anchor bids [40, 41] and selectedSentence 41, GENDU plays 40 and DIANDU
     * plays 41. A null currentItem or empty anchors throws, and the empty catch means nothing
     * plays.
     */
    final void playWithMode(boolean play, Player.PlayMode mode) {
        try {
            Anchor anchors[] = currentItem.pageData.anchors;
            int pageUnitId = anchors[0].bid;
            if (mode == Player.PlayMode.LIANDU || mode == Player.PlayMode.GENDU
                    || selectedSentence == -1) {
            } else {
                pageUnitId = selectedSentence;
            }

            playSentence(unitId, pageUnitId, play, mode);
        } catch (Exception e) {
        }
    }

    /**
     * The spotlight is drawn over currentImageView, the page set in setPrimaryItem, at the tapped
     * anchor; the callback gets the ids that would have gone to selectSentence.
     */
    private void showAnchorTips(Anchor anchor, int pageId, int sentenceId) {
        final SpotlightView2 view = new SpotlightView2(this);
        String anchorString[] = {
                UiUtil.getString2(getApplicationContext(), R.string.tips_anchor)
        };
        view.showAt(contentLayout, currentImageView, anchor, anchorString,
                new PageDataReadyCallback(this, pageId, sentenceId));
    }

    /**
     * Pages are DatabaseImageViews; views from destroyed pages go into a pool that instantiateItem
     * draws on before creating new ones.
     */
    class SentencePagerAdapter extends PagerAdapter {
        private LinkedList<DatabaseImageView> recycledViews = null;
        private int currentPosition = -1;
        /**
         * Fixed when the adapter is built; setupPager passes true here, the dictionary-is-current
         * case.
         */
        private final boolean showTranslation;

        public SentencePagerAdapter(boolean translationVisible) {
            recycledViews = new LinkedList<DatabaseImageView>();
            this.showTranslation = translationVisible;
        }

        @Override
        public int getCount() {
            return pageItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            DatabaseImageView v = (DatabaseImageView) object;
            // Released before pooling so a reused view starts without the old page's content.
            v.release();
            view.removeView(v);
            recycledViews.add(v);
        }

        /**
         * Reuses a recycled page view when one is available, binds the page data to it and adds it to the container.
         **/
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            DatabaseImageView view;
            if (recycledViews.size() == 0) {
                view = new DatabaseImageView(PageActivity.this);
                view.setOnAnchorClickListener(PageActivity.this);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                view = recycledViews.removeFirst();
            }
            // Binding runs on every instantiate, so a pooled view always shows the new position's
            // page.
            final Page pageData = pageItems.get(position).pageData;
            view.bindPage(showTranslation, pageData);
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Only on an actual change: the previous primary view is reset, and the new one is
            // recorded in the pager and in currentImageView, which showAnchorTips uses as its
            // target.
            if (currentPosition != position) {
                GalleryViewPager pager = (GalleryViewPager) container;
                if (pager.imageView != null)
                    pager.imageView.reset();

                currentPosition = position;
                pager.imageView = (DatabaseImageView) object;
                currentImageView = pager.imageView;
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Back is swallowed entirely while loading; otherwise an open settings panel closes
            // first and only a second press leaves.
            if (loadingView.getVisibility() != View.VISIBLE) {
                if (readSettingView.isPanelShown()) {
                    readSettingView.hide();
                } else {
                    super.onBackPressed();
                }
            }
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void onDownloadStart() {
        // Locking scrolling and showing the loading view also makes playSentence and onBackPressed
        // ignore input until onPlayPrepare.
        pageViewPager.setCanScroll(false);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPlayPrepare() {
        pageViewPager.setCanScroll(true);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onPlayReady() {
        pageViewPager.setCanScroll(true);
        // Clears the previous sentence's text and hides the info and pause panels before
        // refreshButtonStates redraws the buttons.
        chineseText.setText("");
        englishText.setText("");
        sentenceInfoView.setVisibility(View.GONE);
        pausePanel.setVisibility(View.GONE);
        refreshButtonStates();
    }

    @Override
    public void onDisplayModeChanged(boolean chineseVisible) {
        // Follows the fragment's Chinese mode, not translationEnabled; the next
        // refreshButtonStates resets the icon from the stored setting.
        if (chineseVisible) {
            translateButton.setImageResource(R.drawable.selector_button_translate_selected);
        } else {
            translateButton.setImageResource(R.drawable.selector_button_translate);
        }
    }

    @Override
    public void onPlayStopped() {
        pausePanel.setVisibility(View.GONE);
        refreshButtonStates();
    }

    @Override
    public void onPlayPaused() {
        // The play button hides this panel again and resumes playback.
        pausePanel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDianduStarted() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen hides the pause panel, so it does not show on return even if playback
        // stays paused.
        pausePanel.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public interface PageActionListener {
        void onAction();
    }

    /**
     * Only makes the info view visible, and only while playing with the sentence panel open or the
     * page container visible; onPlayReady is where it is hidden again.
     */
    final void updateSentenceInfo() {
        if ((sentencePanelShown || pageContainer.getVisibility() == View.VISIBLE)
                && (player != null && player.isPlaying())) {
            sentenceInfoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSentenceChanged(Sentence s) {
        // Visibility is checked first; the new texts are filled in right after, whether or not the
        // view became visible.
        updateSentenceInfo();
        String cn = s.chinese;
        String en = s.english;
        chineseText.setText(cn);
        englishText.setText(en);
    }

    @Override
    public void onGenduStarted() {
        // Only one of the two mode icons is highlighted at a time.
        continuousPlayButton.setImageResource(R.drawable.selector_button_liandu);
        followPlayButton.setImageResource(R.drawable.selector_button_gendu_selected);
    }

    @Override
    public void onLianduStarted() {
        continuousPlayButton.setImageResource(R.drawable.selector_button_liandu_selected);
        followPlayButton.setImageResource(R.drawable.selector_button_gendu);
    }

    /**
     * Moves the pager to the first page whose pageNo equals the chapter string; with no match the
     * pager stays put.
     */
    @Override
    public void onChapterChanged(String chapter) {
        int count = pageItems.size();
        for (int i = 0; i < count; i++) {
            PageItem item = pageItems.get(i);
            if (chapter.equals(item.pageData.pageNo)) {
                pageViewPager.setCurrentItem(i);
                break;
            }
        }
    }
}
