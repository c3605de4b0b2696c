/*
 * A banner carousel that shows image items in a ViewPager that appears endless, with dot
 * indicators along the bottom and an "n/total" badge at the top right. Callers call setMaxImages
 * first if they want a cap, then setItems to fix itemCount and inflate the page frames, then
 * setDimensions, then setupViews to build the pager and indicators. startAutoScroll and
 * stopAutoScroll post or remove autoScrollRunnable on a Handler. The adapter maps large pager
 * positions onto the reused frames and items by modulo, and onPageSelected keeps currentPosition,
 * the dots and the badge in step.
 */
package com.kk.yingyu100.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.kk.yingyu100.R;
import com.kk.yingyu100.imagecache.VolleyManager;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.UiUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class AutoScrollViewPager extends RelativeLayout implements ViewPager.OnPageChangeListener{
    private static final int DEFAULT_INTERVAL = 2000;

    private final Context context;

    /**
     * Package-visible, like handler, currentPosition, touching, scrollInterval and itemCount, so
     * other classes in this package can reach them. AutoScrollRunnable is handed this view when it
     * is built.
     */
    ListViewPager viewPager;

    Handler handler;
    int currentPosition;
    /**
     * True between the ACTION_DOWN and ACTION_UP events seen by dispatchTouchEvent.
     */
    boolean touching;

    private PageItem[] items;
    private  ImagePagerAdapter adapter;
    private ArrayList<FrameLayout> pages;

    int scrollInterval;
    private boolean autoScrolling;

    private int maxImages;
    private int itemWidth;
    private int pagerWidth;
    private int pagerHeight;
    private float density;
    private int normalDotRes;
    private int selectedDotRes;
    private LinearLayout dotContainer;
    private LinearLayout labelContainer;

    /**
     * The number of real items shown after the maxImages cap. It stays zero until setItems gets a
     * non-empty array, and every modulo in this class divides by it.
     */
    int itemCount;
    private TextView pageNumberText;
    private OnItemClickListener itemClickListener;
    private LayoutInflater inflater;

    public AutoScrollViewPager(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        updateDots();
        updatePageNumber();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The touch state is recorded before the event reaches the children, so the flag changes
        // even when the pager consumes the gesture.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setItems(PageItem[] items, int normalDotRes, int selectedDotRes) {
        // A null or empty array is ignored and leaves any earlier items, frames and count in
        // place.
        if (items == null || items.length == 0) {
            return;
        }

        // A maxImages of 0 means no cap. Otherwise the smaller of the cap and the array length is
        // used: with 5 items, a cap of 3 gives 3 and a cap of 8 gives 5.
        if (maxImages == 0) {
            itemCount = items.length;
        } else if (maxImages <= items.length) {
            itemCount = maxImages;
        } else {
            itemCount = items.length;
        }
        this.items = items;
        this.normalDotRes = normalDotRes;
        this.selectedDotRes = selectedDotRes;
        pages = new ArrayList<FrameLayout>();
        int randerCount = itemCount;
        // With two items, four frames are made. ViewPager keeps pages on both sides of the current
        // one, and with only two frames both neighbours would map to the same frame, which can sit
        // in the pager only once.
        if (itemCount == 2) {
            randerCount = 4;
        }
        for (int i = 0; i < randerCount; i++) {
            FrameLayout frameLayout = (FrameLayout) inflater.inflate(R.layout.gc_viewpager_item, null);
            // In night mode each frame shows its overlay view.
            if(!UiUtil.isDayMode(context)){
                frameLayout.findViewById(R.id.image_game_mengceng_id).setVisibility(View.VISIBLE);
            }
            pages.add(frameLayout);
        }
    }

    public void setDimensions(float density, int pagerWidth, int pagerHeight, int itemWidth) {
        this.density = density;
        this.pagerWidth = pagerWidth;
        this.pagerHeight = pagerHeight;
        this.itemWidth = itemWidth;
    }

    public void setMaxImages(int maxImages) {
        this.maxImages = maxImages;
    }

    public void setAutoScrollInterval(int milliseconds) {
        this.scrollInterval = milliseconds;
    }

    public void startAutoScroll() {
        // The autoScrolling guard keeps repeated calls from posting the runnable more than once.
        // The first step runs after scrollInterval milliseconds.
        if (!autoScrolling) {
            autoScrolling = true;
            handler.postDelayed(autoScrollRunnable, scrollInterval);
        }
    }

    public void stopAutoScroll() {
        if (autoScrolling) {
            autoScrolling = false;
            handler.removeCallbacks(autoScrollRunnable);
        }
    }

    /**
     * setItems and setDimensions must run first. The pager size, item width and dot count come
     * from them, and updateDots and updatePageNumber divide by itemCount.
     */
    public void setupViews() {
        viewPager = new ListViewPager(context);
        LayoutParams viewPagerParams = new LayoutParams(pagerWidth, pagerHeight);
        viewPager.setLayoutParams(viewPagerParams);
        viewPager.setAdapter(adapter);
        // Starting at itemCount * 100 leaves room to swipe backwards on the endless adapter. That
        // position is a multiple of itemCount, and of 4 when itemCount is 2, so the first item
        // shows first.
        currentPosition = getInitSelection();
        viewPager.setCurrentItem(currentPosition, false);
        viewPager.setOnPageChangeListener(this);
        // Makes each page scroll take three times as long, through SpeedScroller.
        setScrollSpeed(viewPager, 3);
        /*需要增加,下面添加的显示在前面*/
        dotContainer = new LinearLayout(context);
        LayoutParams dotParams = new LayoutParams(LayoutParams.MATCH_PARENT, pagerHeight);
        // Sizes here are dp values times density, truncated, so 11 dp at density 3 gives 33 px.
        dotContainer.setPadding(0, 0, (int) (density * 11), 0);
        dotContainer.setLayoutParams(dotParams);
        dotContainer.setOrientation(LinearLayout.HORIZONTAL);
        dotContainer.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        labelContainer = new LinearLayout(context);
        LayoutParams labelParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        labelParams.setMargins(0, (int) (density * 10), (int) (density * 10), 0);
        labelContainer.setLayoutParams(labelParams);
        labelContainer.setGravity(Gravity.TOP | Gravity.RIGHT);
        labelContainer.setVerticalGravity(Gravity.CENTER_HORIZONTAL);
        // 页码显示
        FrameLayout numberLayout = new FrameLayout(context);
        android.view.ViewGroup.LayoutParams numberParams = new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        numberParams.width = (int) (density * 30);
        numberParams.height = (int) (density * 30);
        numberLayout.setLayoutParams(numberParams);
        numberLayout.setBackgroundResource(R.drawable.banner_index_background);
        // 数字文本显示
        pageNumberText = new TextView(context);
        pageNumberText.setTextColor(getResources().getColor(R.color.white));
        pageNumberText.setGravity(Gravity.CENTER);
        //添加数字页码显示
        numberLayout.addView(pageNumberText);
        labelContainer.addView(numberLayout);

        //添加圆点 指示器
        for (int i = 0; i < itemCount; i ++) {
            ImageView nextDot = new ImageView(context);
            nextDot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            nextDot.setImageResource(normalDotRes);
            int dotPadding = (int) (density * 5);
            nextDot.setPadding(dotPadding, 0, dotPadding, (int) (density * 16));
            dotContainer.addView(nextDot);
        }
        addView(viewPager);

        addView(dotContainer);
        addView(labelContainer);
        updateDots();
        updatePageNumber();
    }

    public void setOnViewPagerItemClickListener(OnItemClickListener onItemClickListener){
        this.itemClickListener = onItemClickListener;
    }

    private class ImagePagerAdapter extends PagerAdapter implements View.OnClickListener {
        private final Context context;

        ImagePagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // With two or more items the count is Integer.MAX_VALUE, so swiping never reaches an
            // end. A single item gives one static page.
            if (itemCount > 1) {
                return Integer.MAX_VALUE;
            } else {
                return itemCount;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page through instantiateItem.
            return POSITION_NONE;
        }

        /**
         * Frames are never removed here. They stay in the pager, and instantiateItem reuses them,
         * adding each one only while it has no parent.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ListViewPager vp = (ListViewPager) container;
            int index, w_position;
            // w_position picks the frame and index picks the item. With two items over four
            // frames, position 205 gives frame 1 and item 1, and position 206 gives frame 2 and
            // item 0. With three items, position 301 gives frame 1 and item 1.
            if (itemCount == 2) {
                int fourImageCount  = 4;
                w_position = position % fourImageCount;
                index = w_position % 2;
            } else {
                w_position = position % itemCount;
                index = w_position;
            }
            FrameLayout view = pages.get(w_position);
            /*边框*/
            RelativeLayout contentRl = (RelativeLayout) view.findViewById(R.id.image_centent_id);
                /*LayoutParams图片宽高*/
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(itemWidth, pagerHeight);
            contentRl.setLayoutParams(lp);
            /*图片信息*/
            NetworkImageView img = (NetworkImageView) view.findViewById(R.id.image_game_id);
            RelativeLayout.LayoutParams imgLp = new RelativeLayout.LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
            img.setLayoutParams(imgLp);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
                /*图片上面字标题*/
            TextView detailText = (TextView) view.findViewById(R.id.image_detail_text_id);
            detailText.setGravity(Gravity.CENTER_VERTICAL);
                /*获取position*/
            PageItem item = items[index];
            /*更新显示图片*/
            VolleyManager.getInstance(context).loadNetworkImage(item.imageUrl, img, item.placeholderResId);
            // The tag holds the item index, not the pager position, so onClick reports a value
            // from 0 to itemCount - 1.
            img.setTag(index);
            img.setOnClickListener(this);
            detailText.setText(item.title);
            // A reused frame that is already attached is not added again, because a view can have
            // only one parent.
            if (view.getParent() == null) {
                vp.addView(view);
            }
            return view;
        }

        @Override
        public void onClick(View view) {
            // Reads back the Integer index stored on the image in instantiateItem.
            int position = (int) view.getTag();
            if(itemClickListener != null){
                itemClickListener.onItemClick(position);
            }
        }
    }

    public void pause() {
        stopAutoScroll();
    }

    private void init() {
        handler = new Handler();
        scrollInterval = DEFAULT_INTERVAL;
        autoScrolling = false;
        adapter = new ImagePagerAdapter(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Created once per view and posted or removed by startAutoScroll and stopAutoScroll.
     */
    final Runnable autoScrollRunnable = new AutoScrollRunnable(this);

    private void updateDots() {
        // For example, with three items a currentPosition of 301 gives index 1, so the second dot
        // takes selectedDotRes and the badge reads 2/3.
        int index = currentPosition % itemCount;
        /*改变小圆点*/
        for (int i = 0; i < itemCount; i++) {
            ImageView nextDot = (ImageView) dotContainer.getChildAt(i);
            if (nextDot != null) {
                if (i == index) {
                    nextDot.setImageResource(selectedDotRes);
                } else {
                    nextDot.setImageResource(normalDotRes);
                }
            }
        }
    }

    /*
    num/总个数
     */
    private void updatePageNumber(){
        int index = currentPosition % itemCount;
        StringBuilder pageNumText  = new StringBuilder();
        pageNumText.append(String.valueOf(index + 1)).append("/").append(String.valueOf(itemCount));
        pageNumberText.setText(pageNumText.toString());
    }

    private int getInitSelection() {
        if (itemCount > 1 && adapter.getCount() > 0) {
            // With one item, or none, the pager starts at position 0.
            return itemCount * 100;
        } else {
            return 0;
        }
    }

 // 设置 ViewPager 平滑过渡效果
    private void setScrollSpeed(ViewPager viewPager, int speedFactor) {
        try {
            // Reflection swaps the support ViewPager's private mScroller for a SpeedScroller built
            // with the pager's own static sInterpolator, so the easing stays the same and only the
            // timing changes. If either field is missing or cannot be accessed, the error goes to
            // Analytics and the pager keeps its normal speed.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            SpeedScroller speedScroller = new SpeedScroller(getContext(), (Interpolator) interpolatorField.get(null));
            speedScroller.setScrollFactor(speedFactor);
            scrollerField.set(viewPager, speedScroller);
        } catch (NoSuchFieldException nsfe) {
            nsfe.printStackTrace();
            // The stack element from a new Throwable supplies this file name and line for the
            // report key.
            StackTraceElement stackTraceElement = new Throwable().getStackTrace()[0];
            Analytics.reportError(stackTraceElement.getFileName() + ":"
                    + stackTraceElement.getLineNumber(), nsfe.toString(), "error_report_activity",
                    "error_activity_key_null");
        } catch (IllegalAccessException iae) {
            StackTraceElement stackTraceElement = new Throwable().getStackTrace()[0];
            Analytics.reportError(stackTraceElement.getFileName() + ":"
                    + stackTraceElement.getLineNumber(), iae.toString(), "error_report_activity",
                    "error_activity_key_null");
        }
    }

    private class SpeedScroller extends Scroller {
        private int scrollFactor = 1;

        public SpeedScroller(Context context) {
            super(context);
        }

        public SpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @SuppressLint("NewApi")
        public SpeedScroller(Context context, Interpolator interpolator, boolean flywheel) {
            super(context, interpolator, flywheel);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The duration is multiplied by scrollFactor, so a 200 ms settle with a factor of 3
            // runs for 600 ms.
            super.startScroll(startX, startY, dx, dy, duration * scrollFactor);
        }

        public void setScrollFactor(int scrollFactor) {
            this.scrollFactor = scrollFactor;
        }
    }

    public static class PageItem {
        /**
         * These private fields are read by the enclosing view's adapter and by loadImages, which
         * Java allows for nested classes.
         */
        private final String imageUrl;
        private final int placeholderResId;
        private final String title;
        public PageItem(String imageUrl, int placeholderResId, String title) {
            this.imageUrl = imageUrl;
            this.placeholderResId = placeholderResId;
            this.title = title;
        }
    }
    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    /**
     * Stops auto scrolling and puts the first item's placeholder on every frame. It needs setItems
     * to have run, since it reads pages and items directly.
     */
    public void loadImages() {
        stopAutoScroll();
        for(FrameLayout frameLayout : pages) {
            NetworkImageView img = (NetworkImageView) frameLayout.findViewById(R.id.image_game_id);
            img.setImageResource(items[0].placeholderResId);
        }
    }

    public void notifyDataChanged() {
        // Removing the frames lets instantiateItem add them again, because it only adds a frame
        // that has no parent. The null check allows this call before setupViews.
        if (viewPager != null) {
            viewPager.removeAllViews();
        }
        adapter.notifyDataSetChanged();
    }
}
