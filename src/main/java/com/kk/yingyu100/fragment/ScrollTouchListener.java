/*
 * Touch listener for the main screen's scroll view that returns false, so every touch still
 * reaches the scroll view's own handling.
 */
package com.kk.yingyu100.fragment;

import android.view.MotionEvent;
import android.view.View;

class ScrollTouchListener implements View.OnTouchListener {

    final StudyMainFragment fragment;

    ScrollTouchListener(StudyMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
