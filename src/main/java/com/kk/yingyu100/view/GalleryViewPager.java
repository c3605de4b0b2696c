/*
 * ViewPager for paging between images that works with the zoomable imageView field, which the
 * caller must set. At original scale, touches go to the pager as usual. When the image is zoomed,
 * the pager only takes drags that push past an edge the image reports reaching: leftward at the
 * right edge, rightward at the left edge. Both touch handlers share the down position and treat an
 * up within TOUCH_SLOP pixels of it as a tap. Interception reports each down, move and up to an
 * optional listener first, even while scrolling is disabled.
 */
package com.kk.yingyu100.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.kk.yingyu100.stats.Analytics;

public class GalleryViewPager extends ViewPager {
	
	private float downX;
	private float downY;
	/**
	 * While null, onTouchEvent returns false for every event and interception falls back to
	 * ViewPager's own decision.
	 */
	public DatabaseImageView imageView;
	private boolean canScroll = true;
	private static final int TOUCH_SLOP = 5;
	private PointF downPoint;
	private OnGalleryScrollListener scrollListener;

	public GalleryViewPager(Context context) {
		super(context);
	}
	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setOnGalleryViewPagerScrollLister(OnGalleryScrollListener listener) {
		scrollListener = listener;
	}
	
	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean ret = false;
		if(!canScroll) {
			return ret;
		}
		
		if(imageView == null) {
			return ret;
		}
		
		if((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
		{
			downX = ev.getX();
			downY = ev.getY();
		}
		// An up that moved beyond TOUCH_SLOP on either axis is passed to the pager here, before
		// the scale-based dispatch below.
		if((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
		{
			float upX = ev.getX();
			float upY = ev.getY();
			boolean isTap = isWithinTapSlop(downX, upX, downY, upY);
			if(!isTap){
				try {
					super.onTouchEvent(ev);
				} catch (Exception e) {
				}
			}
		}
		
		try {
			
			// The delta is measured from downPoint for up and move events. Any other action gives
			// null.
			float[] delta = computeDelta(ev);
			
			/**
			 * 当图片被放大的时候（边界没达到控件）时候，父控件不拦截
			 */
			if(imageView.isOriginalScale()) {
				// The result is not kept, so the method returns false for these events.
				super.onTouchEvent(ev);
			} else {
				// For example, a drag from x=300 to x=250 gives delta[0] = -50. With the image at
				// its right edge, the pager then handles the event and can move on a page.
				if(delta != null && imageView.atRightEdge && delta[0] < 0) {
					ret = super.onTouchEvent(ev);
				} else if(delta != null && imageView.atLeftEdge && delta[0] > 0) {
					ret = super.onTouchEvent(ev);
				} else if(delta == null && (imageView.atLeftEdge || imageView.atRightEdge)) {
					ret = super.onTouchEvent(ev);
				} 
			}
		} catch (Exception e) {

		}
		
		return ret;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean ret = false;
		//real-time listener
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if(scrollListener != null){
					scrollListener.onTouchDown(event);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if(scrollListener != null){
					scrollListener.onTouchMove(event);
				}
				break;
			case MotionEvent.ACTION_UP:
				if(scrollListener != null){
					scrollListener.onTouchUp(event);
				}
				break;
	
			default:
				break;
		}

		// The listener above is notified first, so it sees touches even while scrolling is
		// disabled.
		if(!canScroll) {
			return ret;
		}
		try {
			if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
			{
				downX = event.getX();
				downY = event.getY();
			}
			if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
			{
				float upX = event.getX();
				float upY = event.getY();
				boolean isTap = isWithinTapSlop(downX, upX, downY, upY);
				if(!isTap){
					super.onInterceptTouchEvent(event);
				}
			}
			
			
			float[] delta = computeDelta(event);
			// With no image, or one at original scale, ViewPager alone decides whether to
			// intercept.
			if(imageView != null && !imageView.isOriginalScale()) {
				if(delta != null && imageView.atRightEdge && delta[0] < 0) {
					ret = super.onInterceptTouchEvent(event);
				} else if(delta != null && imageView.atLeftEdge && delta[0] > 0) {
					ret = super.onInterceptTouchEvent(event);
				} else if(delta == null && (imageView.atLeftEdge || imageView.atRightEdge)) {
					ret = super.onInterceptTouchEvent(event);
				}
			} else {
				ret = super.onInterceptTouchEvent(event);
			}
			
		} catch (Exception e) {
			// The location reported is this method's own frame, so every caught error here carries
			// the same file and line.
			StackTraceElement currentStack = (new Throwable()).getStackTrace()[0];
			Analytics.reportError(currentStack.getFileName() + ":" + currentStack.getLineNumber(), e.toString(), "error_report_other", "error_other_page");
		}
		return ret;
	}
	
	@TargetApi(5)
	private float[] computeDelta(MotionEvent event) {
		float[] ret = null;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Only the first pointer (index 0) is tracked, so additional fingers do not affect the
			// delta.
			downPoint = new PointF(event.getX(0), event.getY(0));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			PointF newPoint = new PointF(event.getX(0), event.getY(0));
			ret = new float[]{newPoint.x - downPoint.x, newPoint.y - downPoint.y};
			break;
		}
		return ret;
	}
	
	/**
	 * For example, a down at (100,100) and an up at (104,106) give absX 4, within the slop, but
	 * absY 6, beyond it, so this is not a tap.
	 */
	private boolean isWithinTapSlop(float downX, float upX, float downY, float upY) {
		boolean withInSlop = true;    
		float absX = Math.abs(downX - upX);   
		float absY = Math.abs(downY - upY);   
		if(absX > TOUCH_SLOP) {
			withInSlop = false;   
		}    
		else if(absY > TOUCH_SLOP){
			withInSlop = false;   
		}
	     return withInSlop;
}
	
	public interface OnGalleryScrollListener{
		public void onTouchDown(MotionEvent ev);
		public void onTouchMove(MotionEvent ev);
		public void onTouchUp(MotionEvent ev);
	}
}
