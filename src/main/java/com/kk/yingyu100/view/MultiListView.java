/*
 * Extends ListView with a pull-down refresh header and a pull-up load-more footer. Both are
 * inflated from the same layout and hidden by a negative padding equal to their measured height.
 * onTouchEvent routes each gesture to the header and footer down, move and up handlers. These turn
 * half the finger travel into padding and step the HeadState and FootState machines through
 * setHeadState and setFootState. A release past the view's height enters LV_LOADING and calls the
 * RefreshListener, and a RefreshTask then slides the padding back in 15px steps. Callers end a
 * load with showRefreshSuccess, showLoadSuccess, showLoadError or showNoMoreData.
 */
package com.kk.yingyu100.view;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.yingyu100.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 定制版的listView，支持下拉刷新，和上拉加载更多
 */
public class MultiListView extends ListView implements View.OnClickListener,
        AbsListView.OnScrollListener {
    private static final String TAG = MultiListView.class.getSimpleName();
    // 头部下拉刷新的style
    HeadState headState = HeadState.LV_NORMAL;

    // 底部加载的style
    FootState footState = FootState.LV_NORMAL;

    // 按下时的y坐标
    private int startY;
    // 当前y的坐标
    private int currentY;
    // header的高度
    private int headerHeight;
    // header的宽度
    private int headerWidth;
    // 头部header
    private View headerView;
    // 是否已经按下
    private boolean isHeaderTouching = false;
    // 手指释放是否回滚 如果上拉或者下拉中原路返回了
    private boolean isReleaseBack = false;

    // 头部header的icon
    ImageView headerProgressView;

    // 头部header的Text
    TextView headerTipsView;

    // 脚布局
    View footerView;

    // 脚布局显示的文字
    TextView footerTipsView;

    // 脚布局显示的icon
    ImageView footerProgressView;

    // 脚布局高度
    private int footerHeight;

    // 脚布局宽度
    private int footerWidth;


    // 第一个显示的Item
    private int firstVisibleItem = -1;

    // 最后一个显示的Item
    private int lastVisibleItem = -1;

    // 下拉监听
    private RefreshListener refreshListener;

    // 由用户设置的滚动监听器
    private OnScrollListener userScrollListener;

    // 是否触摸在底部
    private boolean isFooterTouching = false;

    // 记录脚布局是否可见
    private boolean isLastItemVisible;

    private SimpleDateFormat dateFormat;

    /**
     * Kept so setHeadState and setPullDownReleaseRefreshText can load string resources.
     */
    private Context context;

    /**
     * Built by initAnimations from initHeader as 200ms linear turns about the icon's centre:
     * between 0 and -180 degrees for the header, and between 0 and 180 for the footer.
     */
    private Animation headerRotateUp, headerRotateDown, footerRotateUp,
            footerRotateDown;
    /**
     * 风格结构
     */
    enum HeadState {
        /**
         * 普通状态
         */
        LV_NORMAL,
        /**
         * 下拉刷新
         */
        LV_PULL_REFRESH,
        /**
         * 松开刷新状态
         */
        LV_RELEASE_REFRESH,
        /**
         * 刷新loading阶段
         */
        LV_LOADING
    }

    /**
     * 风格结构
     */
    enum FootState {
        /**
         * 普通状态
         */
        LV_NORMAL,
        /**
         * 上拉加载
         */
        LV_PULL_LOAD,
        /**
         * 松开加载
         */
        LV_RELEASE_LOAD,
        /**
         * 加载loading阶段
         */
        LV_LOADING
    }

    private static final int DEFAULT_PAGE_SIZE = 2;

    /**
     * Request types for RefreshTask. Each is also passed to execute, and it selects whether the
     * header's top padding or the footer's bottom padding is animated.
     */
    public static final int TASK_PULL_DOWN = 0x0001;
    public static final int TASK_PULL_UP = 0x0002;

    /**
     * Failure task types. RefreshTask publishes them as a final progress value, which never equals
     * the regular 15px step value, so that onProgressUpdate can tell when to reset the state to
     * LV_NORMAL.
     */
    public static final int TASK_HEADER_FAIL = 0x0003;
    public static final int TASK_FOOTER_FAIL = 0x0004;

    /**
     * Cleared when a load starts, and set again by onTouchEvent, showNoMoreData and the fail
     * tasks. onTouchEvent sets it to true before testing it, so every event still reaches
     * ListView's own handling.
     */
    private boolean allowTouchScroll = true;

    /**
     * Starts false. Until setHeaderAble(true) is called, setHeadState ignores every transition, so
     * a pull moves the padding but never changes headState or the tips text.
     */
    private boolean headerEnabled = false;

    /**
     * Starts false. Until setFooterAble(true) is called, onTouchEvent skips all footer handlers
     * and onScrollStateChanged never starts an automatic load.
     */
    private boolean footerEnabled = false;


    /**
     * Holds the most recently started padding animation. Each touch-up, error or no-more call
     * replaces the reference with a new task.
     */
    RefreshTask currentTask;

    /**
     * The listener gets onRefresh after a header release or startRefresh. It gets onLoadMore after
     * a footer release, or when scrolling stops with the end of the list in view.
     */
    public void setOnRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setUserOnScrollListener(OnScrollListener scrollListener) {
        userScrollListener = scrollListener;
    }

    /**
     * Both constructors store the context before init runs, because the header and footer setup
     * and the later state texts read resources through it.
     */
    public MultiListView(Context context) {
        super(context, null);
        this.context = context;
        init(context);
    }

    public MultiListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    /**
     * The header is added before the footer. The view registers itself as its own scroll listener
     * so onScroll can track visible positions, which means an outside call to setOnScrollListener
     * would replace it; outside code should use setUserOnScrollListener instead.
     */
    public void init(Context context) {
        initHeader(context);
        initFooter(context);
        setOnScrollListener(this);
    }

    /**
     * Removes the same header view and adds it back as non-selectable. The context argument is not
     * read.
     */
    public void reattachHeader(Context context) {
        removeHeaderView(headerView);
        addHeaderView(headerView, null, false);
    }

    /**
     * Setting footerHeight to zero makes RefreshTask's footer clamp zero, so the footer stays
     * fully shown at zero padding. Setting footerEnabled to false turns off footer dragging and
     * the automatic load on idle scroll.
     */
    public void showFooterLoading() {
        footerHeight = 0;
        footerView.setPadding(0, 0, 0, 0);
        footerEnabled = false;
        footerTipsView.setText(R.string.multilistview_loading);
        footerView.setVisibility(VISIBLE);
    }

    /**
     * Measures the header before layout so its height is known, then hides it above the first row
     * with a top padding of minus that height. A pull raises this padding toward zero and beyond.
     * Passing false to addHeaderView makes the header unselectable.
     */
    public void initHeader(Context context) {
        headerView = LayoutInflater.from(context).inflate(
                R.layout.pull_to_refesh_head_layout, null);
        headerProgressView = (ImageView) headerView
                .findViewById(R.id.head_load_progressBar);
        headerTipsView = (TextView) headerView
                .findViewById(R.id.head_tipsTextView);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.CHINA);
        measureView(headerView);
        headerWidth = headerView.getMeasuredWidth();
        headerHeight = headerView.getMeasuredHeight();
        addHeaderView(headerView, null, false);
        headerView.setPadding(0, -1 * headerHeight, 0, 0);
        initAnimations();
    }

    /**
     * Inflates the same layout as the header and reuses its progress and tips ids. A bottom
     * padding of minus the footer's height keeps it collapsed until it is dragged up.
     */
    private void initFooter(Context context) {
        footerView = LayoutInflater.from(context).inflate(
                R.layout.pull_to_refesh_head_layout, null);
        footerProgressView = (ImageView) footerView
                .findViewById(R.id.head_load_progressBar);
        footerTipsView = (TextView) footerView
                .findViewById(R.id.head_tipsTextView);
        footerTipsView.setText(R.string.multilistview_pullup_prompt);
        measureView(footerView);
        footerWidth = footerView.getMeasuredWidth();
        footerHeight = footerView.getMeasuredHeight();
        addFooterView(footerView, null, false);
        footerView.setPadding(0, 0, 0, -1 * footerHeight);
    }

    private String pullDownRefreshText;

    public void setPullDownRefreshText(String text) {
        pullDownRefreshText = text;
    }

    private String pullDownReleaseText;

    /**
     * If the resource lookup fails, the text falls back to an empty string. setHeadState treats an
     * empty string as unset and uses the default release text instead.
     */
    public void setPullDownReleaseRefreshText(int resId) {
        try {
            pullDownReleaseText = context.getResources().getString(resId);
        } catch (Exception e) {
            pullDownReleaseText = "";
        }
    }

    public void setPullDownReleaseRefreshText(String text) {
        pullDownReleaseText = text;
    }

    private String pullDownLoadingText;

    public void setPullDownRefreshLoadingText(String text) {
        pullDownLoadingText = text;
    }

    /**
     * Acts on the footer view: it sets the loading text, opens the padding to zero and makes the
     * footer visible. onScrollStateChanged calls it just before an automatic load.
     */
    public void showHeaderLoading() {
        footerTipsView.setText(R.string.multilistview_loading);
        footerView.setPadding(0, 0, 0, 0);
        footerView.setVisibility(VISIBLE);
    }

    /**
     * Puts the success text on the footer's tips view, then, through hideHeaderDelayed, posts
     * HideFooterRunnable on the footer after 300ms.
     */
    public void showRefreshSuccess() {
        footerTipsView.setText(R.string.multilistview_loading_succ);
        hideHeaderDelayed();
    }

    public void hideHeaderDelayed() {
        footerView.postDelayed(new HideFooterRunnable(this), 300);
    }

    /**
     * 设置顶头页是否需要头部刷新
     *
     * @param enabled
     */
    public void setHeaderAble(boolean enabled) {
        // Disabling removes the header view. Enabling again does not add it back; reattachHeader
        // does that.
        headerEnabled = enabled;
        if (!enabled && headerView != null) {
            // 去除头部布局
            this.removeHeaderView(headerView);
        }
    }

    /**
     * 设置脚布局是否需要加载更多数据功能
     *
     * @param enabled
     */
    public void setFooterAble(boolean enabled) {
        // Disabling removes the footer view. Enabling only sets the flag and does not add the
        // footer back.
        footerEnabled = enabled;
        if (!enabled && footerView != null) {
            removeFooterView(footerView);
        }
    }

    /**
     * setFillAfter(true) keeps each rotation at its end angle when the 200ms run finishes, instead
     * of snapping back to the start.
     */
    private void initAnimations() {
        headerRotateUp = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        headerRotateUp.setInterpolator(new LinearInterpolator());
        headerRotateUp.setDuration(200);
        headerRotateUp.setFillAfter(true);
        headerRotateDown = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        headerRotateDown.setInterpolator(new LinearInterpolator());
        headerRotateDown.setDuration(200);
        headerRotateDown.setFillAfter(true);
        footerRotateUp = new RotateAnimation(0, 180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        footerRotateUp.setInterpolator(new LinearInterpolator());
        footerRotateUp.setDuration(200);
        footerRotateUp.setFillAfter(true);
        footerRotateDown = new RotateAnimation(180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        footerRotateDown.setInterpolator(new LinearInterpolator());
        footerRotateDown.setDuration(200);
        footerRotateDown.setFillAfter(true);
    }

    /**
     * Views inflated with a null parent have no layout params, so a MATCH_PARENT by WRAP_CONTENT
     * pair is assumed. A positive fixed height is measured EXACTLY. WRAP_CONTENT and MATCH_PARENT
     * are negative constants, so they fall to UNSPECIFIED and the view reports its natural content
     * height.
     */
    private void measureView(View view) {
        android.view.ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) {
            p = new android.view.ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int heightSpec;
        int tempHeight = p.height;
        if (tempHeight > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(tempHeight,
                    MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        view.measure(widthSpec, heightSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Masking with ACTION_MASK strips the pointer-index bits so the switch compares only the
        // action code. The footer handler runs before the header handler, and the two share startY
        // and currentY.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (footerEnabled) {
                    onFooterTouchDown(ev);
                }
                onHeaderTouchDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (footerEnabled) {
                    onFooterTouchMove(ev);
                }
                onHeaderTouchMove(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (footerEnabled) {
                    onFooterTouchUp(ev);
                }
                onHeaderTouchUp(ev);
                break;
        }
        // Because this is set to true right before the check, super.onTouchEvent runs for every
        // event and the rows keep scrolling normally.
        allowTouchScroll = true;
        return allowTouchScroll ? super.onTouchEvent(ev) : true;
    }

    /**
     * 按下事件处理函数
     *
     * @param ev
     */
    void onHeaderTouchDown(MotionEvent ev) {
        // 如果是第一个元素
        if (!isHeaderTouching && firstVisibleItem == 0) {
            // Tracking starts only when position 0, the header, is the first visible row. startY
            // is shared with the footer tracking.
            startY = (int) ev.getY();
            isHeaderTouching = true;
        }
    }

    void onFooterTouchDown(MotionEvent ev) {
        // lastVisibleItem is firstVisibleItem plus visibleItemCount, which is one past the last
        // visible position. It equals getCount() only when the final row is on screen; for example
        // 7 + 3 = 10 with a count of 10.
        if (!isFooterTouching
                && lastVisibleItem == this.getCount()) {
            startY = (int) ev.getY();
            isFooterTouching = true;
        }

    }

    void onHeaderTouchMove(MotionEvent ev) {
        this.currentY = (int) ev.getY();
        // 如果拖动了listview
        if (!isHeaderTouching && firstVisibleItem == 0) {
            // A drag that began mid-list starts tracking here once the list reaches the top. The
            // offset is then counted from that point, so the header does not jump open.
            startY = (int) ev.getY();
            isHeaderTouching = true;
        }
        // 如果已经按下
        if (isHeaderTouching && headState != HeadState.LV_LOADING) {
            // The finger travel is halved. For example, with a header 120px tall, a 300px downward
            // drag gives offsetY 150 and a top padding of 30, and the state becomes
            // LV_RELEASE_REFRESH because 150 is greater than 120.
            int offsetY = (currentY - startY) / 2;
            switch (headState) {
                case LV_NORMAL:
                    if (offsetY > 0) {
                        headerView.setPadding(0, offsetY - headerHeight, 0, 0);
                        setHeadState(HeadState.LV_PULL_REFRESH);
                    }
                    break;
                case LV_PULL_REFRESH:
                    // setSelection(0) pins the list at the top while the header grows, so the drag
                    // changes the padding instead of scrolling rows.
                    this.setSelection(0);
                    headerView.setPadding(0, offsetY - headerHeight, 0, 0);
                    // Moving back above the start point resets the state to normal. Passing the
                    // full header height arms release-to-refresh.
                    if (offsetY < 0) {
                        setHeadState(HeadState.LV_NORMAL);
                    } else if (offsetY > headerHeight) {
                        setHeadState(HeadState.LV_RELEASE_REFRESH);
                    }
                    break;
                case LV_RELEASE_REFRESH:
                    this.setSelection(0);
                    headerView.setPadding(0, offsetY - headerHeight, 0, 0);
                    if (offsetY < 0) {
                        setHeadState(HeadState.LV_NORMAL);
                    } else if (offsetY >= 0 && offsetY <= headerHeight) {
                        // Marks a move back from the release state into the pull state.
                        // setHeadState clears the flag again when it applies that change.
                        isReleaseBack = true;
                        setHeadState(HeadState.LV_PULL_REFRESH);
                    }
                    break;
            }
        }
    }

    void onFooterTouchMove(MotionEvent ev) {
        this.currentY = (int) ev.getY();
        if (!isFooterTouching && lastVisibleItem == this.getCount()) {
            startY = (int) ev.getY();
            isFooterTouching = true;
        }
        if (isFooterTouching && footState != FootState.LV_LOADING) {
            // offsetY is negative for an upward drag, and its magnitude opens the bottom padding.
            // For example, with a footer 120px tall, a 300px upward drag gives offsetY -150 and a
            // padding of 30, and the state becomes LV_RELEASE_LOAD because -150 is below -120.
            int offsetY = (currentY - startY) / 2;
            switch (footState) {
                case LV_NORMAL:
                    if (offsetY < 0) {
                        offsetY = Math.abs(offsetY);
                        footerView.setPadding(0, 0, 0, offsetY - footerHeight);
                        setFootState(FootState.LV_PULL_LOAD);
                    }
                    break;
                case LV_PULL_LOAD: {
                    // Keeps the last row selected so the list stays at the bottom while the footer
                    // padding grows.
                    this.setSelection(this.getCount() - 1);
                    int absOffset = Math.abs(offsetY);
                    footerView.setPadding(0, 0, 0, absOffset - footerHeight);
                    // These are the header thresholds with the signs reversed. A downward move
                    // past the start point returns to normal, and a move beyond -footerHeight arms
                    // release-to-load.
                    if (offsetY > 0) {
                        setFootState(FootState.LV_NORMAL);
                    } else if (offsetY < -1 * footerHeight) {
                        setFootState(FootState.LV_RELEASE_LOAD);
                    }
                    break;
                }
                case LV_RELEASE_LOAD: {
                    this.setSelection(this.getCount() - 1);
                    int absOffset = Math.abs(offsetY);
                    footerView.setPadding(0, 0, 0, absOffset - footerHeight);
                    if (offsetY > 0) {
                        setFootState(FootState.LV_NORMAL);
                    } else if (offsetY <= 0 && offsetY >= -1 * footerHeight) {
                        isReleaseBack = true;
                        setFootState(FootState.LV_PULL_LOAD);
                    }
                    break;
                }
            }

        }

    }

    /**
     * 手指抬起事件处理
     *
     * @param ev
     */
    public void onHeaderTouchUp(MotionEvent ev) {
        // Runs on every up or cancel, after onFooterTouchUp when the footer is enabled. It
        // therefore clears both edges' flags and the release-back mark.
        isHeaderTouching = false;
        isFooterTouching = false;
        isReleaseBack = false;
        if (headState != HeadState.LV_LOADING) {
            switch (headState) {
                case LV_NORMAL:
                    break;
                case LV_PULL_REFRESH:
                    // 重置到原始状态
                    setHeadState(HeadState.LV_NORMAL);
                    break;
                case LV_RELEASE_REFRESH:
                    // 触发下拉处理函数
                    allowTouchScroll = false;
                    setHeadState(HeadState.LV_LOADING);
                    // 通知用户已经下拉
                    notifyRefresh();
                    break;
                default:
                    break;
            }
            // Runs after every release that started outside LV_LOADING, including LV_NORMAL.
            // RefreshTask reads headState in onPreExecute. For example, with a 120px header at
            // padding 30: a release that just became LV_LOADING gives a target of 30, so two steps
            // bring the padding to 0. Any other state gives a target of 150, so ten steps slide
            // the header back to -120.
            currentTask = new RefreshTask(TASK_PULL_DOWN);
            currentTask.execute(TASK_PULL_DOWN);
        }
    }

    /**
     * Mirrors onHeaderTouchUp for the footer and is reached only when footerEnabled is true. It
     * also clears the header's touch flag.
     */
    private void onFooterTouchUp(MotionEvent ev) {
        isHeaderTouching = false;
        isFooterTouching = false;
        isReleaseBack = false;
        if (footState != FootState.LV_LOADING) {
            switch (footState) {
                case LV_NORMAL:
                    break;
                case LV_PULL_LOAD:
                    // 重置到原始状态
                    setFootState(FootState.LV_NORMAL);
                    break;
                case LV_RELEASE_LOAD:
                    allowTouchScroll = false;
                    setFootState(FootState.LV_LOADING);
                    notifyLoadMore();
                    break;
                default:
                    break;
            }
            // As with the header, a release that just became LV_LOADING makes RefreshTask shrink
            // the bottom padding only by its current amount. Any other state slides the footer
            // fully out of view.
            currentTask = new RefreshTask(TASK_PULL_UP);
            currentTask.execute(TASK_PULL_UP);
        }
    }

    private void setHeadState(HeadState state) {
        // Returning before the assignment leaves headState unchanged while the header is disabled,
        // so neither the state nor the texts change.
        if (!headerEnabled) {
            return;
        }
        // LV_NORMAL only clears the icon's animation. RefreshTask restores the padding separately.
        switch (state) {
            case LV_NORMAL:
                headerProgressView.clearAnimation();
                break;
            case LV_PULL_REFRESH:
                headerProgressView.setVisibility(GONE);
                String pullDownRefreshText;
                // A non-empty custom text takes priority. Otherwise the default string resource is
                // loaded on each transition.
                if (!TextUtils.isEmpty(this.pullDownRefreshText)) {
                    pullDownRefreshText = this.pullDownRefreshText;
                } else {
                    pullDownRefreshText = context.getResources().getString(
                            R.string.multilistview_pulldown_refresh);
                }
                headerTipsView.setText(pullDownRefreshText);

                if (isReleaseBack) {
                    isReleaseBack = false;
                }
                break;
            case LV_RELEASE_REFRESH:
                headerProgressView.setVisibility(GONE);
                String pullDownReleaseText;
                if (!TextUtils.isEmpty(this.pullDownReleaseText)) {
                    pullDownReleaseText = this.pullDownReleaseText;
                } else {
                    pullDownReleaseText = context.getResources().getString(
                            R.string.multilistview_pulldown_release_refresh);
                }
                headerTipsView.setText(pullDownReleaseText);
                break;
            case LV_LOADING:
                headerProgressView.setVisibility(VISIBLE);
                String pullDownLoadingText;
                if (!TextUtils.isEmpty(this.pullDownLoadingText)) {
                    pullDownLoadingText = this.pullDownLoadingText;
                } else {
                    pullDownLoadingText = context.getResources().getString(
                            R.string.multilistview_pulldown_refresh_loading);
                }
                headerTipsView.setText(pullDownLoadingText);
                break;
            default:
                return;
        }
        headState = state;
    }

    private void setFootState(FootState state) {
        // Returning before the assignment leaves footState unchanged while the footer is disabled.
        if (!footerEnabled) {
            return;
        }
        switch (state) {
            case LV_NORMAL:
                footerProgressView.clearAnimation();
                break;
            case LV_PULL_LOAD:
                footerProgressView.setVisibility(GONE);
                footerTipsView.setText(R.string.multilistview_pullup_prompt);
                if (isReleaseBack) {
                    isReleaseBack = false;
                }
                break;
            case LV_RELEASE_LOAD:
                footerProgressView.setVisibility(GONE);
                footerTipsView.setText(R.string.multilistview_pullup_end_prompt);
                break;
            case LV_LOADING:
                footerProgressView.setVisibility(VISIBLE);
                footerTipsView.setText(R.string.multilistview_loading);
                break;
            default:
                return;
        }
        footState = state;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Starts a load without any drag when scrolling stops with the end in view and the footer
        // enabled, unless a header or footer load is already running. This path calls
        // refreshListener directly, so it checks for null itself.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                && isLastItemVisible && footerEnabled) {
            if (refreshListener != null && footState != FootState.LV_LOADING
                    && headState != HeadState.LV_LOADING) {
                showHeaderLoading();
                setFootState(FootState.LV_LOADING);
                refreshListener.onLoadMore();
            }
        }
        // 通知用户滚动状态
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    // 脚布局是否可见
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Stores positions for the touch handlers. isLastItemVisible also accepts the row before
        // the last one; for example, a total of 10 with first 6 and visible 3 gives
        // lastVisibleItem 9, and 9 >= 9 is true. A total of zero never counts as the end.
        this.firstVisibleItem = firstVisibleItem;
        this.lastVisibleItem = firstVisibleItem + visibleItemCount;
        isLastItemVisible = totalItemCount > 0
                && lastVisibleItem >= totalItemCount - 1;
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem,
                    visibleItemCount, totalItemCount);
        }

    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Both callbacks are made on the UI thread from touch or scroll handling. Results come back to
     * this view through showRefreshSuccess, showLoadSuccess, showLoadError or showNoMoreData.
     */
    public static interface RefreshListener {
        /**
         * 刷新数据
         */
        public void onRefresh();

        /**
         * 加载更多
         */
        public void onLoadMore();

    }

    /**
     * 通知列表刷新click
     */
    private void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public void showRefreshSuccessDelayed() {
        this.postDelayed(new RefreshSuccessRunnable(this), 600);
    }

    /**
     * 通知列表加载更多
     */
    private void notifyLoadMore() {
        if (refreshListener != null) {
            refreshListener.onLoadMore();
        }
    }

    /**
     * Does nothing while the footer is disabled. Otherwise it posts LoadSuccessRunnable on this
     * view after 600ms.
     */
    public void showLoadSuccess() {
        if (footerEnabled) {
            this.postDelayed(new LoadSuccessRunnable(this), 600);
        }
    }


    /**
     * 显示数据已经加载完成
     */
    public void showNoMoreData() {
        // Re-enables touch, stops the icon and shows the no-more text. It then runs a
        // TASK_FOOTER_FAIL task, which, when the footer is enabled, slides the footer down by its
        // height and finally returns footState to LV_NORMAL.
        allowTouchScroll = true;
        footerProgressView.setVisibility(GONE);
        footerProgressView.clearAnimation();
        footerTipsView
                .setText(R.string.multilistview_loading_no_more);
        currentTask = new RefreshTask(TASK_FOOTER_FAIL);
        currentTask.execute(TASK_FOOTER_FAIL);
    }



    /**
     * 通知正在加载页面数据失败
     *
     * @param type
     */
    public void showLoadError(int type) {
        // TASK_HEADER_FAIL updates the header; any other type, including TASK_FOOTER_FAIL, updates
        // the footer. The same type then drives RefreshTask, which for the two fail types slides
        // the view away and resets its state.
        if (type == TASK_HEADER_FAIL) {
            // 停止动画
            headerProgressView.clearAnimation();
            headerTipsView
                    .setText(R.string.multilistview_loading_fail);
        } else {
            footerProgressView.clearAnimation();
            footerTipsView
                    .setText(R.string.multilistview_loading_fail);
        }
        currentTask = new RefreshTask(type);
        currentTask.execute(type);

    }

    /**
     * Starts a refresh from code without a touch: it jumps to the top, shows the whole header by
     * setting its padding to zero, then enters LV_LOADING and notifies the listener. With the
     * header disabled, the padding still opens but headState stays unchanged.
     */
    public void startRefresh() {
        this.setSelection(0);
        headerView.setPadding(0, 0, 0, 0);
        allowTouchScroll = false;
        setHeadState(HeadState.LV_LOADING);
        notifyRefresh();
    }

    @Override
    public void setEmptyView(View emptyView) {
        // Hides the previous empty view before it is replaced, because the list stops managing its
        // visibility once a new one is set.
        if (this.getEmptyView() != null) {
            this.getEmptyView().setVisibility(View.GONE);
        }
        super.setEmptyView(emptyView);
    }



    /**
     * Slides header or footer padding back in 15px steps. The background thread works out the step
     * count and sleeps 8ms between steps. Each publishProgress applies one step on the UI thread,
     * clamped at minus the view's height. An AsyncTask runs only once, so every caller creates a
     * new instance.
     */
    class RefreshTask extends AsyncTask<Integer, Integer, Void> {
        private final static int STEP_PX = 15;
        private final static int STEP_DELAY_MS = 8;
        private int currentPadding;
        private int requestType;
        private int targetPadding;
        private int taskType;
        private int stepCount;

        public RefreshTask(int requestType) {
            this.requestType = requestType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Works out targetPadding on the UI thread from the current state. For the two pull
            // types, doInBackground recomputes it in the same way.
            switch (requestType) {
                case TASK_PULL_DOWN:
                    if (headState == HeadState.LV_LOADING) {
                        targetPadding = headerView.getPaddingTop();
                    } else {
                        targetPadding = headerView.getPaddingTop()
                                + Math.abs(headerHeight);
                    }
                    break;
                case TASK_PULL_UP:
                    if (footState == FootState.LV_LOADING) {
                        targetPadding = footerView.getPaddingBottom();
                    } else {
                        targetPadding = footerView.getPaddingBottom()
                                + Math.abs(footerHeight);
                    }
                    break;
            }
        }

        @Override
        protected Void doInBackground(Integer... type) {
            try {
                // 检测当前padding距离
                taskType = type[0];
                switch (taskType) {
                    case TASK_PULL_DOWN:
                        if (headState == HeadState.LV_LOADING) {
                            targetPadding = headerView.getPaddingTop();
                        } else {
                            targetPadding = headerView.getPaddingTop()
                                    + Math.abs(headerHeight);
                        }
                        break;
                    case TASK_PULL_UP:
                        if (footState == FootState.LV_LOADING) {
                            targetPadding = footerView.getPaddingBottom();
                        } else {
                            targetPadding = footerView.getPaddingBottom()
                                    + Math.abs(footerHeight);
                        }
                        break;
                    case TASK_HEADER_FAIL:
                        targetPadding = Math.abs(headerHeight);
                        break;
                    case TASK_FOOTER_FAIL:
                        targetPadding = Math.abs(footerHeight);
                        break;
                }
                // 计算需要设置的padding步伐--按15px进行步伐
                if (targetPadding % STEP_PX == 0) {
                    stepCount = targetPadding / STEP_PX;
                } else {
                    stepCount = (targetPadding / STEP_PX) + 1;
                }
                for (int i = 0; i < stepCount; i++) {
                    if (taskType == TASK_HEADER_FAIL
                            || taskType == TASK_FOOTER_FAIL) {
                        Thread.sleep(STEP_DELAY_MS);
                    } else {
                        Thread.sleep(STEP_DELAY_MS);
                    }
                    publishProgress(STEP_PX);
                }
                // After the steps, the fail tasks publish their own type code. onProgressUpdate
                // then applies one more clamped step and resets the state.
                if (taskType == TASK_HEADER_FAIL) {
                    publishProgress(TASK_HEADER_FAIL);
                } else if (taskType == TASK_FOOTER_FAIL) {
                    publishProgress(TASK_FOOTER_FAIL);
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // taskType is set in doInBackground before any progress is published, so it is valid
            // here.
            switch (taskType) {
                case TASK_PULL_DOWN:
                    // Each step raises the header 15px. It never goes past -headerHeight, the
                    // position where the header is fully hidden.
                    currentPadding = Math.max(
                            headerView.getPaddingTop() - STEP_PX, headerHeight
                                    * -1);
                    headerView.setPadding(0, currentPadding, 0, 0);
                    break;
                case TASK_PULL_UP:
                    // Footer steps are skipped while the footer is disabled. The floor
                    // -footerHeight is 0 after showFooterLoading.
                    if (footerEnabled) {
                        currentPadding = Math.max(footerView.getPaddingBottom()
                                - STEP_PX, footerHeight * -1);
                        footerView.setPadding(0, 0, 0, currentPadding);
                    }
                    break;
                case TASK_HEADER_FAIL:
                    currentPadding = Math.max(
                            headerView.getPaddingTop() - STEP_PX, headerHeight
                                    * -1);
                    headerView.setPadding(0, currentPadding, 0, 0);
                    break;
                case TASK_FOOTER_FAIL:
                    if (footerEnabled) {
                        currentPadding = Math.max(footerView.getPaddingBottom()
                                - STEP_PX, footerHeight * -1);
                        footerView.setPadding(0, 0, 0, currentPadding);
                    }
                    break;
            }
            // Regular steps carry 15 and match neither case. Only the final marker re-enables
            // touch and resets the state.
            switch (progress[0]) {
                case TASK_HEADER_FAIL:
                    allowTouchScroll = true;
                    setHeadState(HeadState.LV_NORMAL);
                    break;
                case TASK_FOOTER_FAIL:
                    allowTouchScroll = true;
                    setFootState(FootState.LV_NORMAL);
                    break;
            }
        }
    }
}
