/*
 * A ScrollView holding one adapter-backed container that, on every layout pass, builds a view for
 * each adapter item and stacks the views vertically, with the first item centered in the viewport
 * at scroll 0. Scrolling toward the bottom stops once the last item reaches the middle of the
 * viewport. At that point canScrollDown records the scroll offset as an anchor, and touch handling
 * holds the view there unless the gesture scrolls back toward the top. smoothScrollToPosition
 * starts a background thread that sends intermediate scroll offsets to a Handler every 5 ms. An
 * observer registered on the adapter rebuilds the items when the data changes and keeps the scroll
 * offset.
 */
package com.kk.yingyu100.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class SentenceListView extends ScrollView implements GestureDetector.OnGestureListener {

    private OnScrollChangedListener scrollListener;
    private GestureDetector gestureDetector;
    /**
     * Set when a drag or an animation scrolls toward the top; while it is true, touches and flings
     * reach ScrollView even at the bottom limit.
     */
    private boolean canFling;
    /**
     * The last laid-out item; half of its height places the bottom limit where this item is
     * centered in the viewport.
     */
    private View lastChild;
    /**
     * The height from the first size change; items are centered against it.
     */
    private int viewportHeight;
    /**
     * Shared with the animator thread. The animator sets it, and setAdapter and detach clear it to
     * end the animator's loop.
     */
    private boolean animating;
    private Handler handler;
    private int targetPosition;
    /**
     * The last scroll offset seen by onScrollChanged; it is restored after a data change.
     */
    private int currentScrollY;
	/**
	 * The scroll offset captured the first time the bottom limit is reached; 0 means none has been
	 * captured yet.
	 */
	private int anchorScrollY;
	ListContainer listContainer;
	private Adapter adapter;
	private AdapterDataObserver dataObserver;
	private Adapter observedAdapter;
	/**
	 * Makes onSizeChanged act only once.
	 */
	private boolean needsInit = true;
	private AdapterView.OnItemClickListener itemClickListener;

    public SentenceListView(Context context) {
        this(context, null);
    }
    
    public SentenceListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public SentenceListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        handler = new ScrollHandler(this);
        init(context);
    }

    private void init(Context context) {
		setOverScrollMode(View.OVER_SCROLL_NEVER);
		setFadingEdgeLength(0);
		listContainer = new ListContainer(context);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(listContainer, lp);
		gestureDetector = new GestureDetector(getContext(), this);
		
	}

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    	// Only the first size change is used; later resizes do not update viewportHeight.
    	if (needsInit) {
			viewportHeight = h;
			needsInit = false;
    		listContainer.setViewportHeight(viewportHeight);
		    // An adapter set before the view had a size is applied now, once the height needed for
		    // centering is known.
		    listContainer.setAdapter(adapter);
    	}
    }

    public void setSelection(final int position) {
    	// If no children exist yet, or the position is beyond them, the position goes to a global
    	// layout listener instead of scrolling now.
    	if (listContainer.getChildCount() == 0 || position >= listContainer.getChildCount()) {
    		ViewTreeObserver vto = getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ScrollToPositionListener(this, position));
    	} else {
        	smoothScrollToPosition(position);
    	}
    }

    final void smoothScrollToPosition(int position) {
    	// A call made while an animation is running is ignored.
    	if (!animating) {
        	targetPosition = position;
        	// 计算到指定句子顶端的距离
        	int height = 0;
        	// Example with item heights 100, 80 and 120 and position 2: the loop gives 300, and
        	// distance is 300 - 120 = 180. That is the height above item 2, so its top lands where
        	// the first item's top sits at scroll 0.
        	for (int i = 0; i <= position; i++) {
        		View child = listContainer.getChildAt(i);
        		height += child.getMeasuredHeight();
        	}
        	height = (position == 0 ? height - listContainer.getChildAt(0).getMeasuredHeight() : height);
        	int distance = height - listContainer.getChildAt(position).getMeasuredHeight();
        	// Drops scroll messages still queued from an earlier animation.
        	handler.removeCallbacksAndMessages(null);
        	new ScrollAnimator(distance).start();
    	}
    }
    
    public View getChildView(int position) {
    	if (listContainer.getChildCount() == 0 || position >= listContainer.getChildCount()) {
    		return null;
    	} else {
    		return listContainer.getChildAt(position);
    	}
    }
    
    public synchronized void setAdapter(Adapter adapter) {
    	// Clearing this ends any running animator loop.
    	animating = false;
    	this.adapter = adapter;
    	// The observer follows the current adapter; the previous adapter is unregistered.
    	if (dataObserver == null) {
    		dataObserver = new AdapterDataObserver();
    	}
    	observeAdapter();
    	// Before the first size change, the container receives the adapter later, from
    	// onSizeChanged.
    	if (!needsInit) {
    		listContainer.setAdapter(adapter);
    	}
	}
    
    private void observeAdapter() {
    	// Does nothing when this adapter is already watched, so the single observer is never
    	// registered twice on one adapter.
    	if (observedAdapter != adapter) {
    		if (observedAdapter != null) {
    			observedAdapter.unregisterDataSetObserver(dataObserver);
    		}
    		observedAdapter = adapter;
    		if (adapter != null) {
    			adapter.registerDataSetObserver(dataObserver);
    		}
    	}
    }
    
    @Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registers again after a detach, because the detach cleared observedAdapter.
		if (dataObserver != null) {
			observeAdapter();
		}
	}
    
    @Override
	protected void onDetachedFromWindow() {
		// Unregistering, stopping the animator and clearing queued messages keep a detached view
		// from receiving data or scroll updates.
		if (observedAdapter != null && dataObserver != null) {
			observedAdapter.unregisterDataSetObserver(dataObserver);
			observedAdapter = null;
		}
		animating = false;
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}
    
    public Adapter getAdapter() {
		return listContainer.getAdapter();
	}
    
	class ListContainer extends AdapterView<Adapter> implements View.OnClickListener {
		
		private int contentBottom;
		
		public ListContainer(Context context) {
			this(context, null);
		}
		public ListContainer(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

	    @Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	        setMeasuredDimension(widthMeasureSpec, LayoutParams.MATCH_PARENT);
	    }
		
		@Override
	    protected void onLayout(boolean changed, int l, int t, int r, int b) {
	        super.onLayout(changed, l, t, r, b);
	        if (adapter != null) {
	            // Every layout pass discards and recreates all item views before positioning them.
	            addAndMeasureChildren();
	            layoutChildren();
	            invalidate();
			}
		}
		
		private void layoutChildren() {
	        int count = adapter.getCount();
	        if (count == 0) {
	        	return;
	        }
			// Centers the first item: with a viewport of 800 and a first item 100 high, the first
			// item starts at 350.
			int height = viewportHeight / 2 - getChildAt(0).getMeasuredHeight() / 2;
	        for(int i = 0; i < count; i++) {
	        	View child = getChildAt(i);
	            int width = getMeasuredWidth();
	        	
	        	int h = child.getMeasuredHeight();
	        	// Each item spans the full container width and starts where the previous one
	        	// ended.
	        	child.layout(0, height, 0 + width, height + h);
	        	height += h;
	            if (i == count - 1) {
	            	lastChild = child;
				}
	        }
	        // contentBottom is the top of the last item, in container coordinates.
	        int bottom = height - getChildAt(count - 1).getMeasuredHeight();
	        // A change in content height makes the old anchor stale, so it is cleared and
	        // canScrollDown captures a new one.
	        if (bottom != contentBottom) {
	        	anchorScrollY = 0;
	        }
	        contentBottom = bottom;
		}
		
		private void addAndMeasureChildren() {
			removeAllViewsInLayout();
			int count = adapter.getCount();
			for (int i = 0; i < count; i ++) {
				// No view is reused, because convertView is always null.
				View child = adapter.getView(i, null, this);
				ViewGroup.LayoutParams lp = child.getLayoutParams();
	            if (lp == null) {
	                lp = new ViewGroup.LayoutParams(
	                            ViewGroup.LayoutParams.WRAP_CONTENT, 
	                            ViewGroup.LayoutParams.WRAP_CONTENT);
	            }
	            addViewInLayout(child, -1, lp, true);
	            
	            // The width is exact to the container, and the height is unspecified so each item
	            // takes its natural height.
	            child.measure(MeasureSpec.makeMeasureSpec(getWidth(), 
	            		MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
	            // Every item forwards taps to onClick, which reports the item's index.
	            child.setOnClickListener(this);
			}
		}
		
		public void setViewportHeight(int viewportHeight) {
			SentenceListView.this.viewportHeight = viewportHeight;
		}
        
		@Override
		public View getSelectedView() {
			return null;
		}

		@Override
		public void setSelection(int position) {
			
		}

		@Override
		public void setAdapter(Adapter adapter) {
			// Only acts when the outer view already holds an adapter. It then swaps in the given
			// adapter, drops the views and requests a layout, where onLayout recreates them.
			if (SentenceListView.this.adapter != null) {
	        	SentenceListView.this.adapter = adapter;
	        	removeAllViewsInLayout();
	        	requestLayout();
			}
		}

		@Override
		public Adapter getAdapter() {
			return SentenceListView.this.adapter;
		}
		
		public boolean canScrollDown() {
			boolean canScrollDown = false;
			ViewGroup parent = (ViewGroup) getParent();
			int height = lastChild != null ? lastChild.getMeasuredHeight() / 2 : 0;
			// Example with a viewport of 800, a last item 100 high and contentBottom 2000: the
			// limit is reached once scrollY is at least 2000 - 350 = 1650, which is when the last
			// item is centered.
			if (contentBottom - parent.getScrollY() <= viewportHeight / 2 - height) {
				// Only the first crossing is kept, so a later overshoot snaps back to that offset.
				if (anchorScrollY == 0) {
					anchorScrollY = parent.getScrollY();
				}
			} else {
				canScrollDown = true;
			}
			return canScrollDown;
		}
		
		@Override
	    public void onClick(View v) {
	        if (itemClickListener != null) {
	        	// Reports the item's index, with its view id as the id argument.
	        	itemClickListener.onItemClick(this, v, findPosition(v), v.getId());
	        }
	    }


		private int findPosition(View v) {
			int count = getChildCount();
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				if (v == child) {
					return i;
				}
			}
			// Returns -1 when the view is not a current child.
			return -1;
		}
		
	}
	
	public interface OnScrollChangedListener {
		public void onScrollChanged2(int l, int t, int oldl, int oldt);
	}
	
	private class ScrollAnimator extends Thread {
    	
		/**
		 * Nominal duration in ms; step is the distance covered per ms.
		 */
		private static final int DURATION = 200;
		private static final int FRAME_INTERVAL_MS = 5;

		private float startY;
		private float step;
		private float elapsed;
		private float targetY;
		private boolean dra;
		
		public ScrollAnimator(int targetY) {
			this.targetY = targetY;
			startY = getScrollY();
			// Example: scrolling from 0 to 180 gives a step of 0.9, so each 5 ms frame advances
			// 4.5 px and the 40th frame reaches 180.
			step = (this.targetY - startY) * 1.0f / DURATION;
			// Set on the calling thread, so a second smoothScrollToPosition call is refused at
			// once.
			animating = true;
			// Scrolling toward the top reverses the end test and allows flings while the animation
			// runs.
			if (currentScrollY > this.targetY) {
				dra = true;
				canFling = true;
			}
		}
		
		@Override
		public void run() {
			// The loop also ends early if setAdapter or a detach clears animating.
			while (animating) {
				elapsed += FRAME_INTERVAL_MS;
				// elapsed counts nominal frame time rather than measured time, so slow sleeps
				// stretch the animation beyond 200 ms.
				SystemClock.sleep(FRAME_INTERVAL_MS);
				float result = startY + elapsed * 1.0f * step;
				if (!dra) {
					// The test compares magnitudes; once the target is reached, the last frame is
					// clamped to it exactly and the loop stops.
					if (Math.abs(result) - Math.abs(targetY) >= 0) {
						result = targetY;
						animating = false;
					}
				} else {
					if (Math.abs(result) - Math.abs(targetY) <= 0) {
						result = targetY;
						animating = false;
					}
				}
				// The offset travels as the message's what code, and the final frame carries the
				// exact target.
				handler.sendEmptyMessage((int) result);
			}
		}
		
	}
	
	private class AdapterDataObserver extends DataSetObserver {

		@Override
		public void onChanged() {
			// Rebuilds the items through the same path as a new adapter, which also stops any
			// animation, then returns to the last known scroll offset.
			setAdapter(adapter);
			scrollTo(0, currentScrollY);
		}
    	
    }
	
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    	super.onScrollChanged(l, t, oldl, oldt);
    	// Kept for the data observer and for the animator's direction test.
    	currentScrollY = getScrollY();
    	if (scrollListener != null) {
    		scrollListener.onScrollChanged2(l, t, oldl, oldt);
    	}
    	
    	// 内容已滚到底部时停止惯性滚动
    	if (!listContainer.canScrollDown()) {
    		// This check runs on every scroll change, so the anchor can be captured during a fling
    		// as well as during a drag.
    		fling(0);
		}
    	
    	
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	boolean result = false; 
    	// The detector sees every event first, so onScroll can update canFling before the decision
    	// below.
    	gestureDetector.onTouchEvent(event); 
    	// 已到底部且未向回滑动时，停在锚点位置不再滚动
		if (canFling || listContainer.canScrollDown()) {
			try {
				// Exceptions thrown by ScrollView's handling are swallowed, and the event is then
				// reported as unhandled.
				result = super.onTouchEvent(event);
			} catch (Exception e) {}
		} else {
			// Returning true consumes the event, so ScrollView never sees it.
			scrollTo(0, anchorScrollY);
			result = true;
		}
		
        return result;
    }

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true on down lets the detector follow the rest of the gesture.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// distanceY is the previous y minus the current y. A negative value means the finger moves
		// down, scrolling toward the top, which enables flinging; zero leaves the flag unchanged.
		if (distanceY < 0) {
			canFling = true;
		} else if (distanceY > 0) {
			canFling = false;
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Only flings when the last drag moved toward the top, and the raw vertical velocity is
		// passed to fling.
		if (canFling) {
			fling((int) velocityY);
		}
		return false;
	}

    public List<View> getVisibleViews() {
    	int childCount = listContainer.getChildCount();
    	// Returns null, not an empty list, when no items have been built.
    	if (childCount == 0) { 
    		return null; 
    	} else {
    		List<View> views = new ArrayList<View>();
        	int scrollY = getScrollY();
        	for (int i = 0; i < childCount; i ++) {
    			View child = listContainer.getChildAt(i);
    			// Subtracting the scroll offset shifts each child's edges into viewport
    			// coordinates.
    			int bottom = child.getBottom() - scrollY;
    	    	int top = child.getTop() - scrollY;
    	    	// This collects children lying at least partly inside the viewport.
    	    	if (bottom >= 0 && top <= viewportHeight) {
    	    		views.add(child);
    			}
    		}
    		return views;
    	}
    }

	public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
	
	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		this.scrollListener = listener;
	}
	
}
