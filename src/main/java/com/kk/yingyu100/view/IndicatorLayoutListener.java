/*
 * One-shot layout listener that moves the indicator to the pager's current page after the first
 * layout pass.
 */
package com.kk.yingyu100.view;

import android.annotation.SuppressLint;
import android.view.ViewTreeObserver;

class IndicatorLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

  final ViewPagerIndicator v;

  IndicatorLayoutListener(ViewPagerIndicator $v) {
    v = $v;
  }

  @SuppressWarnings("deprecation")
  @SuppressLint("NewApi")
  @Override
  public void onGlobalLayout() {

    // It is removed first so that later layout passes do not scroll the indicator again.
    v.getViewTreeObserver().removeGlobalOnLayoutListener(this);

    v.currentIndex = v.viewPager.getCurrentItem();
    v.scrollIndicator(v.currentIndex, 0);
  }

}
