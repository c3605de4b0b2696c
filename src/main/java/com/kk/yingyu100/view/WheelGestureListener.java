/*
 * Turns touch gestures into WheelView scrolling. A drag scrolls the wheel directly, and a fling
 * starts the scroller and hands off to the message-driven animation.
 */
package com.kk.yingyu100.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

class WheelGestureListener extends GestureDetector.SimpleOnGestureListener {

	final WheelView v;

	WheelGestureListener(WheelView $v) {
		v=$v;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// A touch during scrolling stops the fling and its pending messages and consumes the down
		// event.
		if (v.scrollingPerformed) {
			v.scroller.forceFinished(true);
			v.clearMessages();
			return true;
		}
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		v.startScrolling();
		v.doScroll((int) -distanceY);
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		// Turns the wheel position into an absolute pixel offset. Item 3 with height 40 and offset
		// 10 gives 130.
		v.lastScrollY = v.currentItem * v.getItemHeight() + v.scrollingOffset;

		int maxY;
		if(v.cyclic) {
			maxY = Integer.MAX_VALUE;
		} else {
			maxY = v.adapter.getItemsCount() * v.getItemHeight();
		}

		int minY;
		if(v.cyclic) {
			// A cyclic wheel can fling both ways with no practical bound; a non-cyclic wheel stays
			// between 0 and the full content height.
			minY = -maxY;
		} else {
			minY = 0;
		}

		v.scroller.fling(0, v.lastScrollY, 0, (int) -velocityY / 2, 0, 0, minY, maxY);
		v.setNextMessage(0);

		return true;
	}
}
