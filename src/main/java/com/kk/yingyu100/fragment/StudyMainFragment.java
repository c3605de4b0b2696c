/*
 * Main study screen: it sizes and places its title line, search bar and four entry buttons from
 * the screen size, then routes taps to the search, book, word card, listen, read, settings and
 * share screens. Entries that need a chosen textbook first check the stored book id and send the
 * user to the book picker when none is set. A scroll listener swaps the in-content search bar for
 * a pinned copy once the page scrolls past scrollOffset. The word card entry loads a word list
 * asynchronously, and wordCardBusy blocks repeat taps until WordCardLoadCallback answers.
 */
package com.kk.yingyu100.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.kk.yingyu100.R;
import com.kk.yingyu100.activity.BookCatalogActivity;
import com.kk.yingyu100.activity.ChooseBookActivity;
import com.kk.yingyu100.activity.ListenListActivity;
import com.kk.yingyu100.activity.ReadListActivity;
import com.kk.yingyu100.activity.SearchActivity;
import com.kk.yingyu100.activity.SettingActivity;
import com.kk.yingyu100.data.BookDataManager;
import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.ShareHelper;
import com.kk.yingyu100.utils.UiUtil;

/**
 *
 * @brief [Main screen]
 */
public class StudyMainFragment extends BaseFragment implements View.OnClickListener {


    private TextView settingButton;
    private TextView shareButton;
    private TextView bookButton;
    private TextView wordCardButton;
    private TextView listenButton;
    private TextView readButton;
    /**
     * Package-private so ScrollChangeListener can measure it and hide it; searchHiddenLine and
     * hiddenContainer are the pinned copy and the container that shows it.
     */
    TextView searchLine;

    ScrollView scrollView;

    /**
     * Set when a word-card load starts and cleared on every path that ends it, here or in
     * WordCardLoadCallback, so taps in between are ignored.
     */
    boolean wordCardBusy;

    /**
     * Scroll distance past which the pinned search bar shows. A value of 0 means not yet measured,
     * and both initListeners and the scroll listener measure again while it stays 0.
     */
    int scrollOffset = 0;

    ViewTreeObserver.OnScrollChangedListener scrollChangedListener = new ScrollChangeListener(this);

    private ShareHelper shareHelper;
    TextView searchHiddenLine;
    LinearLayout hiddenContainer;


    @Override
    protected int getLayoutId() {
        // The other methods read activity, so it has to be set before they run; here it is set as
        // a side effect of fetching the layout id.
        activity = getActivity();
        return R.layout.fragment_study_main;
    }

    @Override
    protected void initViews(View rootView) {

        settingButton = (TextView) findView(R.id.main_study_setting_btn);
        shareButton = (TextView) findView(R.id.main_study_share_btn);
        searchLine = (TextView) findView(R.id.main_search_line);
        bookButton = (TextView) findView(R.id.main_kewen_study);

        wordCardButton = (TextView) findView(R.id.main_word_card);
        listenButton = (TextView) findView(R.id.main_listen);
        readButton = (TextView) findView(R.id.main_read);


        scrollView = (ScrollView) findView(R.id.study_scrollview);
        hiddenContainer = (LinearLayout) findView(R.id.hidden_container);
        searchHiddenLine = (TextView) findView(R.id.main_search_hidder_line);

        // As an example, a 1280 px screen with a 50 px status bar and 48 dp at density 2 (96 px)
        // gives a mainHeight of 1134.
        int toolHeight = UiUtil.dpToPx(activity, 48);

        int screenHeight = UiUtil.getScreenHeight(activity) - AppUtils.getStatusBarHeight(activity);

        int mainHeight = screenHeight - toolHeight;


        // Positions scale with mainHeight, multiplying before dividing to keep integer precision.
        // With mainHeight 1134 they come out at 222, 414 and, for the title line, 104; with 567
        // they come out at 111, 207 and 52.
        int offset1 = 222 * mainHeight / 1134;
        int offset2 = 414 * mainHeight / 1134;

        RelativeLayout.LayoutParams linesearchLayoutParams = (RelativeLayout.LayoutParams)searchLine.getLayoutParams();
        linesearchLayoutParams.setMargins(linesearchLayoutParams.leftMargin, offset1, linesearchLayoutParams.rightMargin, linesearchLayoutParams.bottomMargin);
        searchLine.setLayoutParams(linesearchLayoutParams);

        View appNameLine = findView(R.id.main_app_name_line);
        RelativeLayout.LayoutParams appNameLineLp = (RelativeLayout.LayoutParams)appNameLine.getLayoutParams();
        appNameLineLp.setMargins(appNameLineLp.leftMargin, 104 * mainHeight / 1134, appNameLineLp.rightMargin, appNameLineLp.bottomMargin);
        appNameLine.setLayoutParams(appNameLineLp);

        int buttonMargin = getResources().getDimensionPixelSize(R.dimen.dimens_main_button_margin);
        // Each row holds two buttons, and six margins are taken from the width. For example, a
        // width of 720 and a margin of 10 give (720 - 60) / 2 = 330 px, used as each button's
        // height.
        int buttonHeight = (UiUtil.getScreenWidth(getActivity())  - buttonMargin * 6) / 2;
        //kewen
        RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams)bookButton.getLayoutParams();
        buttonLayoutParams.height = buttonHeight;
        // The first row's top is offset2 plus two margins, which is 434 in the example.
        buttonLayoutParams.setMargins(buttonLayoutParams.leftMargin, offset2 + buttonMargin * 2, buttonLayoutParams.rightMargin, buttonLayoutParams.bottomMargin);
        bookButton.setLayoutParams(buttonLayoutParams);
        //word card
        RelativeLayout.LayoutParams buttonCardLayoutParams = (RelativeLayout.LayoutParams)wordCardButton.getLayoutParams();
        buttonCardLayoutParams.height = buttonHeight;
        buttonCardLayoutParams.setMargins(buttonCardLayoutParams.leftMargin, offset2 + buttonMargin * 2, buttonCardLayoutParams.rightMargin, buttonCardLayoutParams.bottomMargin);
        wordCardButton.setLayoutParams(buttonCardLayoutParams);

        //listen
        RelativeLayout.LayoutParams buttonlistenLayoutParams = (RelativeLayout.LayoutParams)listenButton.getLayoutParams();
        buttonlistenLayoutParams.height = buttonHeight;
        // The second row sits one button height and two more margins lower: 414 + 330 + 40 = 784,
        // leaving a 20 px gap below the first row's bottom at 764.
        buttonlistenLayoutParams.setMargins(buttonlistenLayoutParams.leftMargin, offset2 + buttonHeight + buttonMargin * 4, buttonlistenLayoutParams.rightMargin, buttonlistenLayoutParams.bottomMargin);
        listenButton.setLayoutParams(buttonlistenLayoutParams);

        //read
        RelativeLayout.LayoutParams buttonReadLayoutParams = (RelativeLayout.LayoutParams)readButton.getLayoutParams();
        buttonReadLayoutParams.height = buttonHeight;
        buttonReadLayoutParams.setMargins(buttonReadLayoutParams.leftMargin, offset2 + buttonHeight + buttonMargin * 4, buttonReadLayoutParams.rightMargin, buttonReadLayoutParams.bottomMargin);
        readButton.setLayoutParams(buttonReadLayoutParams);



        // The display mode picks the day or night background set; there is no third option.
        if (UiUtil.isDayMode(activity)) {
            View logobg = findView(R.id.main_study_bg_id);
            logobg.setBackgroundResource(R.drawable.main_study_top_bg);

            View bottom = findView(R.id.main_study_bg_bottom_id);
            bottom.setBackgroundResource(R.color.white);

            searchLine.setBackgroundResource(R.drawable.main_search_btn_bg);

        } else {
            View logobg = findView(R.id.main_study_bg_id);
            logobg.setBackgroundResource(R.drawable.main_study_top_bg_night);


            View bottom = findView(R.id.main_study_bg_bottom_id);
            bottom.setBackgroundResource(R.color.main_night_bg);

            searchLine.setBackgroundResource(R.drawable.main_search_btn_bg_night);
        }

    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The share SDKs answer to the host activity, which hands the result on to here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // shareHelper is created in initData, so a result arriving before that goes only to the
        // superclass.
        if (shareHelper != null) {
            shareHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onPause() {
        super.onPause();


    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    protected void initData() {
        shareHelper = new ShareHelper(activity);

    }

    @Override
    protected void initListeners() {

        settingButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        searchLine.setOnClickListener(this);
        searchHiddenLine.setOnClickListener(this);
        bookButton.setOnClickListener(this);
        wordCardButton.setOnClickListener(this);
        listenButton.setOnClickListener(this);
        readButton.setOnClickListener(this);

        scrollView.setOnTouchListener(new ScrollTouchListener(this));

        // This is the same measurement ScrollChangeListener makes: scroll to the top, then take
        // the gap between the two search bars. If it yields 0 here, the listener measures again on
        // the next scroll.
        if (scrollOffset < 0 || scrollOffset == 0) {
            scrollView.scrollTo(0, 0);
        }
        if (scrollOffset == 0) {
            Rect r1 = new Rect();
            searchLine.getGlobalVisibleRect(r1);

            Rect r2 = new Rect();
            searchHiddenLine.getGlobalVisibleRect(r2);

            scrollOffset = r1.top - r2.top;

        }

        // Registered after the first measurement, so the listener starts from whatever offset was
        // found.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
    }

    @Override
    public void onClick(View v) {
        // Both search bars open search, and the early return skips the other branches.
        if (v.equals(searchLine) || v.equals(searchHiddenLine)) {

            startActivitySafely(new Intent(activity, SearchActivity.class));

            Analytics.onEvent(activity, "main_word_search_click");
            return;

        }

        if (v.equals(bookButton)) {
            openBookCatalog();
        } else if (v.equals(wordCardButton)) {
            // Ignored while a previous word-card load is still in flight.
            if (!wordCardBusy) {
                wordCardBusy = true;

                loadWordCard();
                Analytics.onEvent(activity, "main_word_card_click");
            }

        } else if (v.equals(listenButton)) {
            openListen();
            Analytics.onEvent(activity, "main_listen_click");
        } else if (v.equals(readButton)) {
            startActivitySafely(new Intent(activity, ReadListActivity.class));
            Analytics.onEvent(activity, "main_read_click");
        } else if (v.equals(settingButton)) {
            startActivity(new Intent(activity, SettingActivity.class));

            Analytics.onEvent(activity, "main_setting_click");
        } else if (v.equals(shareButton)) {
            // A new ShareResultListener is made for each dialog to log which platform was chosen.
            showShareDialog(shareHelper, new ShareResultListener(this));
            Analytics.onEvent(activity, "main_share_click");
        }
    }

    private void openListen() {
        // A book id of 0 or less means no book is stored. The picker then gets a "from" value that
        // differs per entry: 7 here, 4 for the catalog and 3 for word cards.
        if (SettingDao.getBookId(activity) <= 0) {
            Intent intent = new Intent(activity, ChooseBookActivity.class);
            intent.putExtra("from", 7);
            startActivitySafely(intent);
        } else {
            startActivitySafely(new Intent(activity, ListenListActivity.class));
        }
    }

    private void onReserved() {
    }

    private void openBookCatalog() {
        if (SettingDao.getBookId(activity) <= 0) {
            Intent intent = new Intent(activity, ChooseBookActivity.class);
            intent.putExtra("from", 4);
            startActivitySafely(intent);
        } else {
            startActivitySafely(new Intent(activity, BookCatalogActivity.class));
        }
        // Logged on both branches, unlike listen and read, whose events are logged in onClick.
        Analytics.onEvent(activity, "main_book_click");
    }

    private void loadWordCard() {
        if (SettingDao.getBookId(activity) <= 0) {
            Intent intent = new Intent(activity, ChooseBookActivity.class);
            intent.putExtra("from", 3);
            startActivitySafely(intent);
            // No request is made on this branch, so no callback will clear the flag, and it is
            // cleared here.
            wordCardBusy = false;
        } else {
            // The result arrives in WordCardLoadCallback, which clears wordCardBusy.
            BookDataManager.getInstance().requestIdList(1,
                    SettingDao.getBookId(activity),
                    new WordCardLoadCallback(this));
        }

    }

    /**
     * Any exception from starting the activity is caught and dropped, so the tap then has no
     * visible effect.
     */
    void startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
        } catch (Exception e) {

        }
    }


}
