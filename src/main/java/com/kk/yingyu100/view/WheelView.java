/*
 * A vertical picker that draws the current WheelAdapter item in a shaded centre band with its
 * neighbours above and below. A drag moves scrollingOffset through doScroll, which turns each
 * whole item height passed into a change of currentItem and tells the listeners. When the finger
 * lifts without a gesture, justify starts the Scroller toward the nearest whole item and posts a
 * message to animationHandler. The adapter must be set before items are drawn or touches handled.
 */
package com.kk.yingyu100.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner wheel: shows a few items of a WheelAdapter around the current one, scrolls and flings
 * with the finger, settles on the nearest item and reports each change of the current item.
 */
public class WheelView extends View {

	/**
	 * onMeasure asks for this many item heights plus padding.
	 */
	private static final int VISIBLE_ITEMS = 5;

	/** Item height in px; 0 means twice the text size. */
	public int itemHeight;
	/** Text size in px. */
	public int textSize;

	WheelAdapter adapter;
	int currentItem;
	boolean cyclic;
	private String label;
	/**
	 * Every change of currentItem is reported with the old and new index, whether it came from
	 * code or from scrolling.
	 */
	private final List<BirthdayPickerDialog.WheelChangeListener> changingListeners =
			new ArrayList<BirthdayPickerDialog.WheelChangeListener>();

	Scroller scroller;
	int lastScrollY;
	int scrollingOffset;
	boolean scrollingPerformed;
	Handler animationHandler;
	private GestureDetector gestureDetector;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// 18 sp converted to px, so the default item height is 36 sp.
		textSize = (int) (18 * context.getResources().getDisplayMetrics().scaledDensity);
		gestureDetector = new GestureDetector(context, new WheelGestureListener(this));
		gestureDetector.setIsLongpressEnabled(false);
		// justify uses this scroller to animate back to a whole item over 400 ms.
		scroller = new Scroller(context, new DecelerateInterpolator());
		animationHandler = new WheelScrollHandler(this);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void addChangingListener(BirthdayPickerDialog.WheelChangeListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		// Out of range, a plain wheel ignores the call and a cyclic one wraps: with 12 items, -1
		// becomes 11 and 13 becomes 1.
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			index = ((index % count) + count) % count;
		}
		// Setting the same index again redraws nothing and notifies no one.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (BirthdayPickerDialog.WheelChangeListener l : changingListeners) {
				l.onValueChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	int getItemHeight() {
		return itemHeight != 0 ? itemHeight : textSize * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int h = getItemHeight();
		int count = adapter.getItemsCount();
		// The centre row follows the finger by scrollingOffset, while the shaded band below stays
		// fixed.
		float centerY = getHeight() / 2f + scrollingOffset;
		paint.setTextSize(textSize);
		// Half of ascent plus descent moves the baseline so the text sits centred on the row.
		float baseline = -(paint.ascent() + paint.descent()) / 2;
		paint.setColor(0x22000000);
		canvas.drawRect(0, (getHeight() - h) / 2f, getWidth(), (getHeight() + h) / 2f, paint);
		// Draws seven rows, one more on each side than are visible, so rows slide in from the
		// edges during a drag.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			}
			String text = adapter.getItem(index);
			// Rows the adapter returns no text for are left blank.
			if (text == null) {
				continue;
			}
			if (i == 0 && label != null) {
				text = text + label;
			}
			paint.setColor(i == 0 ? 0xFF333333 : 0xFF999999);
			canvas.drawText(text, getWidth() / 2f, centerY + i * h + baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		// A lift that the gesture detector does not consume settles the wheel on the nearest item.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		// Always true, so the view keeps receiving the rest of the gesture.
		return true;
	}

	/** Moves the wheel by delta px, changing the current item for each whole item passed. */
	void doScroll(int delta) {
		scrollingOffset += delta;
		int h = getItemHeight();
		// Each whole item height in the offset moves the wheel one item; a positive offset,
		// dragging down, moves to earlier items.
		int count = scrollingOffset / h;
		// With h 72, currentItem 5 and an offset of 150, count is 2 and pos is 3; the offset left
		// over is 150 - 144 = 6.
		int pos = currentItem - count;
		int n = adapter.getItemsCount();
		if (cyclic && n > 0) {
			pos = ((pos % n) + n) % n;
		} else if (pos < 0) {
			// A plain wheel stops at the first or last item, and count is cut to the items
			// actually passed, so the rest of the drag stays in scrollingOffset.
			count = currentItem;
			pos = 0;
		} else if (pos >= n) {
			count = currentItem - n + 1;
			pos = n - 1;
		}
		// The offset is read before setCurrentItem, whose listeners run in between.
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos);
		} else {
			invalidate();
		}
		scrollingOffset = offset - count * h;
		if (getHeight() > 0 && scrollingOffset > getHeight()) {
			// An offset larger than the view is folded back to between one and two view heights,
			// for example 800 in a 360 px view gives 440.
			scrollingOffset = scrollingOffset % getHeight() + getHeight();
		}
	}

	/** Scrolls back to the nearest whole item. */
	void justify() {
		if (adapter == null) {
			return;
		}
		// The scroller starts from y 0, so the last read position goes back to 0 as well.
		lastScrollY = 0;
		int offset = scrollingOffset;
		int h = getItemHeight();
		boolean canMove = offset > 0 ? currentItem < adapter.getItemsCount() - 1 : currentItem > 0;
		// Past half an item the target becomes the neighbour, unless a plain wheel is already at
		// its end. With h 72, an offset of 50 becomes -22.
		if ((cyclic || canMove) && Math.abs((float) offset) > h / 2f) {
			offset += offset < 0 ? h : -h;
		}
		// At one pixel or less there is nothing to animate, so the offset is simply reset.
		if (Math.abs(offset) > 1) {
			scroller.startScroll(0, 0, 0, offset, 400);
			setNextMessage(1);
		} else {
			finishScrolling();
		}
	}

	void startScrolling() {
		scrollingPerformed = true;
	}

	void finishScrolling() {
		scrollingPerformed = false;
		scrollingOffset = 0;
		invalidate();
	}

	void clearMessages() {
		animationHandler.removeMessages(0);
		animationHandler.removeMessages(1);
	}

	/** 0 scrolls and then justifies, any other value scrolls and then finishes. */
	void setNextMessage(int what) {
		// Only one animation message is ever queued, because both kinds are removed first.
		clearMessages();
		animationHandler.sendEmptyMessage(what);
	}
}
