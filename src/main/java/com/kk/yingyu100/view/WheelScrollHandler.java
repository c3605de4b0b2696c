/*
 * Runs one step of the wheel's scroll animation per message and sends itself the same message
 * again until the scroller finishes.
 */
package com.kk.yingyu100.view;

import android.os.Handler;
import android.os.Message;

class WheelScrollHandler extends Handler {
	final WheelView v;

	WheelScrollHandler(WheelView $v) {
		v=$v;
	}

	@Override
	public void handleMessage(Message msg) {
		v.scroller.computeScrollOffset();
		int currY = v.scroller.getCurrY();
		// Only the change since the last step is applied, so doScroll moves the wheel step by
		// step.
		int delta = v.lastScrollY - currY;
		v.lastScrollY = currY;
		if (delta != 0) {
			v.doScroll(delta);
		}

		if (Math.abs(currY - v.scroller.getFinalY()) < 1) {
			v.scroller.getFinalY();
			v.scroller.forceFinished(true);
		}

		if (!v.scroller.isFinished()) {
			v.animationHandler.sendEmptyMessage(msg.what);
		} else if (msg.what == 0) {
			v.justify();
		} else {
			v.finishScrolling();
		}
	}
}
