/*
 * Drives a first-run splash screen through four phases on one handler: a timed loading screen, a
 * swipeable guide of four image pages, an update-progress screen and an update-failure screen.
 * Each phase is a message to GuideHandler, which toggles the visibility of the three containers
 * and records the phase in state. The end of the guide (start button, tap or swipe on the last
 * page) meets the host's update result through two flags. pendingFinish sends the user straight to
 * MainActivity, updateComplete routes to the failure screen, and with neither set the progress
 * screen stays up until the result arrives. The context must be an Activity, since it is cast to
 * one.
 */
package com.kk.yingyu100.view;

import com.kk.yingyu100.utils.UiUtil;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kk.yingyu100.R;
import com.kk.yingyu100.activity.MainActivity;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Splash页面引导界面布局
 *
 */

public class SplashGuildView extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Message codes handled by GuideHandler; each one switches the visible phase.
     */
    private static final int MSG_SHOW_LOADING = 1;
    private static final int MSG_SHOW_NAVIGATION = 2;
    private static final int MSG_SHOW_UPDATING = 3;
    private static final int MSG_SHOW_FAILED = 4;
    
    /**
     * Phase stored in state after a message is handled; the values match the message codes one for
     * one.
     */
    private static final int STATE_LOADING = 1;
    private static final int STATE_NAVIGATION = 2;
    private static final int STATE_UPDATING = 3;
    private static final int STATE_FAILED = 4;
    
    /**
     * Time in ms the loading screen stays up before the guide pages are built and shown.
     */
    private static final int DELAY_MILLIS = 1800;
    
    /**
     * Current phase; written only by GuideHandler and read by setUpdateComplete and
     * resumeAfterUpdate to decide whether to switch screens at once.
     */
    private int state;
    private GuideHandler guideHandler;
    
    /**
     * Loading-phase views; the bottom image is chosen per distribution channel in applyBottomSpec.
     */
    private LinearLayout delayContainer;
    private ImageView delayBottomSpec;
    
    /**
     * Guide-phase views: a pager of image pages plus four indicator dots; startButton exists only
     * after buildPages has run.
     */
    private RelativeLayout navigationLayout;
    private ViewPager viewPager;
    private ImageView dot1, dot2, dot3, dot4;
    private Button startButton;
    
    /**
     * Update-phase views: updatingLayout is the progress part, made visible for the progress
     * screen and INVISIBLE (still taking space) for the failure screen.
     */
    private LinearLayout updateContainer;
    private LinearLayout updatingLayout;
    private TextView failedPromptText, failedReasonText;
    /**
     * Resource ids for the failure texts, stored here and applied only when the failure screen is
     * shown; 0 leaves the layout's own text.
     */
    private int failedPromptRes, failedReasonRes;
    private ImageView updateBottomSpec;
    
    private GuidePagerAdapter pagerAdapter;
    private List<View> pageViews;
    
    /**
     * Touch distance in dp below which a gesture counts as a tap; converted to pixels in
     * initViews.
     */
    private static final int SWIPE_THRESHOLD_DP = 6;
    private float swipeThreshold;
    
    private boolean pendingFinish;  // 导航结束后是否直接进入主界面
    /**
     * Set when the host reports that the update check failed; cleared again by resumeAfterUpdate.
     */
    private boolean updateComplete;
    
    /**
     * Used for inflation, resources and activity launches; it is cast to Activity in several
     * places, so it must be one.
     */
    private Context context;
    
    /**
     * Inflating and starting the loading phase both happen during construction, so the 1800 ms
     * delay starts when the view is created.
     */
    public SplashGuildView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public SplashGuildView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }
    
    /**
     * Only the start button on the last guide page is handled here; the three branches match
     * finishGuide but without the transition animation.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(startButton)) {               // 开始体验按钮
            if (pendingFinish) {                   // 已通过更新响应完成
                enterMainActivity();        
            } else if (updateComplete) {           // 已完成更新(通过失败响应)
                guideHandler.sendEmptyMessage(MSG_SHOW_FAILED);
            } else {
                guideHandler.sendEmptyMessage(MSG_SHOW_UPDATING);
            }
        }
    }
    
    /**
     * 检测更新失败提示
     * @param promptRes 更新失败提示文字资源id(例如：更新失败，请退出后重试)
     */
    public void setFailedPrompt(int promptRes) {
        // Stored, not applied: the text changes only when MSG_SHOW_FAILED is handled, so a later
        // call shows only the next time the failure screen is shown.
        this.failedPromptRes = promptRes;
    }
    
    /**
     * 更新失败提示的原因
     * @param reasonRes 更新失败原因
     */
    public void setFailedReason(int reasonRes) {
        this.failedReasonRes = reasonRes;
    }
    
    /**
     * 设置更新结果
     * @param complete true时导航结束后显示更新失败界面，false时进入主界面
     */
    public void setUpdateComplete(boolean complete) {
        // true means the update check failed; the flag is read when the guide ends, and the
        // failure screen is shown at once if the progress screen is already up.
        if (complete) {             // 更新失败
            updateComplete = true;  
            if (state == STATE_UPDATING) {
                guideHandler.sendEmptyMessage(MSG_SHOW_FAILED);
            }
        } else {
            // false means the check succeeded. Unless the progress screen is already up, the guide
            // is left running, and the next end of the guide enters MainActivity.
            if (state != MSG_SHOW_UPDATING) {
                pendingFinish = true;    // 导航结束后再进入主界面
            } else {
                enterMainActivity(); // 正在展示更新进度条，直接进入主界面
            }
        }
    }
    
    /**
     * 使用户继续可以点击“开始体验”执行更新
     */
    public void resumeAfterUpdate() {
        // Clearing the flag makes the next end of the guide show the progress screen instead of
        // the failure screen; pendingFinish is left as it is.
        updateComplete = false;
        if (state == STATE_FAILED) {    // 正在显示失败界面时
            guideHandler.sendEmptyMessage(MSG_SHOW_UPDATING);   //立即显示进度条/loading效果
        }
    }

    /**
     * Forwards the flag to a child of the inflated layout rather than applying it to this view.
     */
    @Override
    public void setFitsSystemWindows(boolean fitSystemWindows) {
        View v = (View) findViewById(R.id.splash_first_line);
        v.setFitsSystemWindows(fitSystemWindows);
    }
    
    private void initViews() {
        // 底部包含loading（无任何控件，用于显示bottomspec）、navigation(结合ViewPager与ImageView:Dots)、updating/failed（单独状态处理）
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the layout's children directly to this view, so the findViewById calls below
        // search the inflated tree.
        inflater.inflate(R.layout.splash_first, SplashGuildView.this, true);

        delayContainer = (LinearLayout) findViewById(R.id.linear_delay_container);
        delayBottomSpec = (ImageView) findViewById(R.id.image_delay_bottom_spec);
        navigationLayout = (RelativeLayout) findViewById(R.id.relative_navigation);
        viewPager = (ViewPager) findViewById(R.id.splash_viewpager_id);
        dot1 = (ImageView) findViewById(R.id.image_dot1);
        dot2 = (ImageView) findViewById(R.id.image_dot2);
        dot3 = (ImageView) findViewById(R.id.image_dot3);
        dot4 = (ImageView) findViewById(R.id.image_dot4);
        
        updateContainer = (LinearLayout) findViewById(R.id.linear_update_container);
        updatingLayout = (LinearLayout) findViewById(R.id.linear_updating);
        failedPromptText = (TextView) findViewById(R.id.text_update_failed_prompt);
        failedReasonText = (TextView) findViewById(R.id.text_update_failed_reason);
        updateBottomSpec = (ImageView) findViewById(R.id.image_update_bottom_spec);
        
        // Runs only after both bottom images are looked up, because it sets both of them.
        applyBottomSpec();
        
        // 初始化，立即显示delay界面
        viewPager.setOnPageChangeListener(this);
        // The handler binds to the looper of the constructing thread. MSG_SHOW_LOADING is handled
        // after the constructor returns, and that handling queues the guide phase for later.
        guideHandler = new GuideHandler();
        guideHandler.sendEmptyMessage(MSG_SHOW_LOADING);
        
        // Example: a density of 2.0 gives a 12 px threshold. The cast requires context to be an
        // Activity.
        swipeThreshold = AppUtils.getDensity((Activity) context) * SWIPE_THRESHOLD_DP;
    }
    
    /**
     * Picks the bottom image from the channel string reported by AppUtils and gives the loading
     * and update screens the same image; an unlisted channel keeps the layout's default.
     */
    private void applyBottomSpec() {        
        String channel = AppUtils.getChannel(context);    
        if (channel.equals("360SF")) {
            delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_360_sf);
            updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_360_sf);
        } else if (channel.equals("360HD")) {
            delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_360_hd);
            updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_360_hd);
        } else if (channel.equals("qqSF")) {
            delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_qq_sf);
            updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_qq_sf);
        } else if (channel.equals("wandoujiaHD")) {
            delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_wandoujia_hd);
            updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_wandoujia_hd);
        } else if (channel.equals("91SF") || channel.equals("hiapkSF")) {
            delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_91_hiapk_sf);
            updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_91_hiapk_sf);
        } else if (channel.equals("baiduSF")) {
            delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_baidu_sf);
            updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_baidu_sf);
        } else if (channel.equals("lenovoSF")) {
            delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_lenovo_sf);
            updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_lenovo_sf);
        } else if (channel.equals("lenovoHD")) {
            delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_lenovo_hd);
            updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_lenovo_hd);
        } else if (channel.equals("nearmeHD")) {
            delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_nearme_hd);
            updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_nearme_hd);
        } else if (channel.equals("meizuSF")) {
            delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_meizu_sf);
            updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_meizu_sf);
        } else if (channel.equals("taobaoSF")) {
            delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_taobao_sf);
            updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_taobao_sf);
        } else if (channel.equals("taobaoHD")) {
            delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_taobao_hd);
            updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_taobao_hd);
        } else if (channel.equals("huaweiSF")) {
            delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_huawei_sf);
            updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_huawei_sf);
        } else if (channel.equals("Hzhi")) {
            delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_hzhi);
            updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_hzhi);
        } else if (channel.equals("sougouSF")) {
            delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_sougou_sf);
            updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_sougou_sf);
        } else if (channel.equals("xiaomiSF")) {
            delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_xiaomi_sf);
            updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_xiaomi_sf);
        } else if (channel.equals("samsungSF")) {
            delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_samsung_sf);
            updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_samsung_sf);
        }
    }
    
    /**
     * Builds one full-screen page per background image, four in all, and adds the start button
     * only to the last. It runs when the guide phase begins, which is also when startButton first
     * exists.
     */
    private void buildPages() {
        int pageResIds[] = {R.drawable.navigation_1, R.drawable.navigation_2,
                R.drawable.navigation_3, R.drawable.navigation_5};       
        pageViews = new ArrayList<View>(pageResIds.length);
        
        for (int i = 0; i < pageResIds.length; ++i) {
            View v = null;
            RelativeLayout r = new RelativeLayout(context);
            r.setBackgroundResource(pageResIds[i]);
            if (i == pageResIds.length - 1) {
                startButton = new Button(context);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Places the button's top at 860/1280 of the screen height using integer math; for
                // example, a 1920 px screen gives 1920*860/1280 = 1290 px.
                params.setMargins(0, UiUtil.getScreenHeight((Activity) context) * 860 / 1280, 0, 0);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                startButton.setBackgroundResource(R.drawable.selector_button_navigation_immediately);
                startButton.setLayoutParams(params);
                startButton.setOnClickListener(this);
                
                r.addView(startButton);
            }
            v = r;
            v.setBackgroundResource(pageResIds[i]);
            pageViews.add(v);
        }
        
        // The adapter and touch listener are attached only after pageViews is filled, since
        // getCount reads its size.
        pagerAdapter = new GuidePagerAdapter();        
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnTouchListener(new PageTouchListener());
    }
    
    /**
     * Reinterprets touches on the pager: short touches become page advances, and on the last page
     * any touch that does not swipe back ends the guide. Returning true consumes the event, so the
     * pager does not act on it as well.
     */
    public class PageTouchListener implements OnTouchListener {
        /**
         * downX comes from the last ACTION_DOWN; blockNext records that the current gesture on the
         * last page moved back past the threshold.
         */
        private float downX = 0, upX = 0;
        private boolean blockNext;
        
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            boolean needToRespond = false;
            ViewPager viewPager = (ViewPager) view;
            switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = motionEvent.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // On the last page only, a move more than swipeThreshold to the right of the down
                // point marks the gesture as a swipe back. For example, with threshold 12, down
                // 300 and move 320, 300-320 = -20 < -12.
                if (viewPager.getCurrentItem() == pagerAdapter.getCount() - 1) {
                    float moveX = motionEvent.getX();
                    if (downX - moveX < -swipeThreshold) { //大于一定的距离便屏蔽Next事件
                        blockNext = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                upX = motionEvent.getX();
                // Positive when the finger moved left (toward the next page), negative when it
                // moved right.
                float distance = downX - upX;
                if (viewPager.getCurrentItem() == pagerAdapter.getCount() - 1) {
                    if (blockNext) {    // 防止误触“开始体验”
                        // Reset here so the next gesture starts clear; returning false lets the
                        // pager carry out the swipe back.
                        blockNext = false;
                    } else if (distance > -swipeThreshold) { 
                        finishGuide();
                        needToRespond = true;
                    } else {
                        // 向前滑动时停留在当前页
                        viewPager.setCurrentItem(viewPager.getCurrentItem());
                    }
                } else {
                    // On earlier pages a longer drag is left to the pager as a normal swipe, and a
                    // shorter touch is treated as a tap.
                    if (Math.abs(distance) > swipeThreshold) {
                    } else {
                        int currentItem = SplashGuildView.this.viewPager.getCurrentItem();
                        if (currentItem < pagerAdapter.getCount() - 1) {
                            // A tap advances exactly one page and is consumed.
                            SplashGuildView.this.viewPager.setCurrentItem(currentItem + 1);
                        } else {
                            if (pendingFinish) {                   // 已通过更新响应完成
                                enterMainActivity();        
                            } else if (updateComplete) {           // 已完成更新(通过失败响应)
                                guideHandler.sendEmptyMessage(MSG_SHOW_FAILED);
                            } else {
                                guideHandler.sendEmptyMessage(MSG_SHOW_UPDATING);
                            }
                        }
                        needToRespond = true;
                    }
                }
                break;
            }
            
            return needToRespond;
        }
    }
    
    /**
     * Serves the prebuilt views, each page's view being its own key object; that is why
     * isViewFromObject compares identity, and why destroyItem removes the same view so it can be
     * added again later.
     */
    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }
    }
    
    public class NavigationClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (viewPager.getCurrentItem() < 4) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            } else {
                if (pendingFinish) {                   // 已通过更新响应完成
                    enterMainActivity();        
                } else if (updateComplete) {           // 已完成更新(通过失败响应)
                    guideHandler.sendEmptyMessage(MSG_SHOW_FAILED);
                } else {
                    guideHandler.sendEmptyMessage(MSG_SHOW_UPDATING);
                }
            }
        }    
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Highlights the dot that matches the selected page; only indexes 0 to 3 have dots, and any
     * other index is logged.
     */
    @Override
    public void onPageSelected(int currentCursor) {
        switch (currentCursor) {
        case 0:
            dot1.setImageResource(R.drawable.navigation_dot_selected);
            dot2.setImageResource(R.drawable.navigation_dot);
            dot3.setImageResource(R.drawable.navigation_dot);
            dot4.setImageResource(R.drawable.navigation_dot);
            break;
        case 1:
            dot1.setImageResource(R.drawable.navigation_dot);
            dot2.setImageResource(R.drawable.navigation_dot_selected);
            dot3.setImageResource(R.drawable.navigation_dot);
            dot4.setImageResource(R.drawable.navigation_dot);
            break;
        case 2:
            dot1.setImageResource(R.drawable.navigation_dot);
            dot2.setImageResource(R.drawable.navigation_dot);
            dot3.setImageResource(R.drawable.navigation_dot_selected);
            dot4.setImageResource(R.drawable.navigation_dot);
            break;
        case 3:
            dot1.setImageResource(R.drawable.navigation_dot);
            dot2.setImageResource(R.drawable.navigation_dot);
            dot3.setImageResource(R.drawable.navigation_dot);
            dot4.setImageResource(R.drawable.navigation_dot_selected);
            break;
        default:
            LogUtils.logUnexpected(currentCursor);
            break;
        }
    }
    
    // 启动主页面
    private void enterMainActivity() {
        // CLEAR_TOP removes activities above an existing MainActivity in the task, and finishing
        // the host activity takes the splash off the back stack.
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        ((Activity) context).finish();
    }
    
    // 判断是否需要发送消息直接进入主界面
    private void finishGuide() {
        // Shared end-of-guide decision: a success already reported goes to MainActivity, and a
        // reported failure shows the failure screen. With no result yet, the progress screen is
        // shown, and a later setUpdateComplete call moves on from there.
        if (pendingFinish) {                   // 已通过更新响应完成
            enterMainActivity();
            
            // 设置切换动画
            Activity activity = (Activity) context;
            // Called right after startActivity and finish so the slide animation applies to this
            // switch.
            activity.overridePendingTransition(R.anim.push_left_in_first, R.anim.push_left_out_first);
        } else if (updateComplete) {           // 已完成更新(通过失败响应)
            guideHandler.sendEmptyMessage(MSG_SHOW_FAILED);
        } else {
            guideHandler.sendEmptyMessage(MSG_SHOW_UPDATING);
        }
    }
    
    /**
     * Runs on the looper of the thread that created it. Each case sets the visibility of all three
     * containers, so exactly one phase shows, and then records that phase.
     */
    private class GuideHandler extends Handler {
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_SHOW_LOADING:      // 显示延迟界面
                // The guide phase follows DELAY_MILLIS (1800 ms) after this message is handled.
                guideHandler.sendEmptyMessageDelayed(MSG_SHOW_NAVIGATION, DELAY_MILLIS);   // DELAY_MILLIS后显示导航界面
                delayContainer.setVisibility(View.VISIBLE);
                navigationLayout.setVisibility(View.GONE);
                updateContainer.setVisibility(View.GONE);
                updatingLayout.setVisibility(View.INVISIBLE);
                state = STATE_LOADING;
                break;
            case MSG_SHOW_NAVIGATION:   // 显示导航界面
                // Pages are built here rather than in initViews, so startButton and the adapter
                // exist only from this point on.
                buildPages();
                delayContainer.setVisibility(View.GONE);
                navigationLayout.setVisibility(View.VISIBLE);
                updateContainer.setVisibility(View.GONE);
                updatingLayout.setVisibility(View.INVISIBLE);
                state = STATE_NAVIGATION;
                break;
            case MSG_SHOW_UPDATING:     // 显示更新界面
                delayContainer.setVisibility(View.GONE);
                navigationLayout.setVisibility(View.GONE);
                updateContainer.setVisibility(View.VISIBLE);
                updatingLayout.setVisibility(View.VISIBLE);
                state = STATE_UPDATING;
                break;
            case MSG_SHOW_FAILED:       // 显示更新失败界面
                delayContainer.setVisibility(View.GONE);
                navigationLayout.setVisibility(View.GONE);
                updateContainer.setVisibility(View.VISIBLE);
                updatingLayout.setVisibility(View.INVISIBLE);
                // 设置失败提示
                if (failedPromptRes > 0) {
                    failedPromptText.setText(failedPromptRes);
                }
                if (failedReasonRes > 0) {
                    failedReasonText.setText(failedReasonRes);
                }
                state = STATE_FAILED;
                break;
            default:
                LogUtils.logUnexpected(msg.what);
                break;
            }
        }
    }

}
