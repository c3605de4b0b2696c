/*
 * ViewPager whose dragging can be switched off. While scrolling is disabled, both touch handlers
 * return false without calling ViewPager, so pages cannot be swiped, while setCurrentItem still
 * works. Any exception from ViewPager's own handlers is swallowed and the event is reported as not
 * handled.
 */
package com.kk.yingyu100.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ControllViewPager extends ViewPager{
	
	private boolean scrollEnabled = true;

	public ControllViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ControllViewPager(Context context) {
		super(context);
	}
	
	/**
	 * Takes effect from the next touch event; a gesture already in progress is simply cut off.
	 */
	public void setScrollable(boolean scrollable) {
		scrollEnabled = scrollable;
	}
	
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean ret = false;
		if(scrollEnabled) {
			try{
				ret = super.onTouchEvent(ev);
			}catch(Exception e) {
				// exceptions from the pager are ignored
			}
		}
		return ret;
	}


	
	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean ret = false;
		if(scrollEnabled) {
			try{
				ret = super.onInterceptTouchEvent(ev);
			}catch(Exception e) {
				// exceptions from the pager are ignored
			}
		}
		return ret;
	}
	
}
