/*
 * Layout listener that smooth-scrolls the sentence list to a position once that child exists.
 */
package com.kk.yingyu100.view;

import android.view.ViewTreeObserver;

class ScrollToPositionListener implements ViewTreeObserver.OnGlobalLayoutListener {
  final SentenceListView v;
  final int pos;

  ScrollToPositionListener(SentenceListView $v, int $pos) {
    v = $v;
    pos = $pos;
  }

  @Override
  public void onGlobalLayout() {
    // The listener stays registered until the container has more than pos children, so it tries
    // again on each later layout.
    if (v.listContainer.getChildCount() == 0 || pos >= v.listContainer.getChildCount()) {
      return;
    }
    v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    v.smoothScrollToPosition(pos);
  }

}
