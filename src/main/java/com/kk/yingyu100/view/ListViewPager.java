/*
 * A ViewPager that, on every touch event, asks its parent not to intercept, so an enclosing
 * scrolling view does not take over gestures made on the pager; otherwise it pages like a plain
 * ViewPager.
 */
package com.kk.yingyu100.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ListViewPager extends ViewPager {

    private GestureDetector gestureDetector;
    View.OnTouchListener touchListener;

    public ListViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ListViewPager(Context context) {
        super(context);
        init();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // keep parents from stealing the touch stream while paging
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    private void init() {
        gestureDetector = new GestureDetector(new HorizontalScrollListener());

    }

    /**
     * Treats a scroll as handled only when its horizontal distance is larger than its vertical
     * one; equal distances count as vertical, so dx 5, dy 5 returns false.
     */
    private class HorizontalScrollListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
            if (Math.abs(distanceY) >= Math.abs(distanceX)) {
                return false;
            }
            return true;
        }
    }
}
