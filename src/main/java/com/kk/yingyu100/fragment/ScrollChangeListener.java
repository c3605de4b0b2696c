/*
 * Shows a pinned copy of the search bar once the main screen's scroll view has scrolled past the
 * real one. It reads and updates the fragment's scrollOffset, the scroll distance at which the
 * swap happens, measuring it here while it is still 0.
 */
package com.kk.yingyu100.fragment;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

class ScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener {

    final StudyMainFragment fragment;

    ScrollChangeListener(StudyMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollChanged() {

        if (fragment.scrollOffset < 0 || fragment.scrollOffset == 0) {
            fragment.scrollView.scrollTo(0, 0);
        }
        // Measured after scrolling to the top, the offset is the vertical gap between the two
        // search bars in screen coordinates; for example, tops at 300 and 120 give 180.
        if (fragment.scrollOffset == 0) {
            Rect r1 = new Rect();
            fragment.searchLine.getGlobalVisibleRect(r1);

            Rect r2 = new Rect();
            fragment.searchHiddenLine.getGlobalVisibleRect(r2);

            fragment.scrollOffset = r1.top - r2.top;

        }

        // Past the offset, the pinned bar is shown and raised above the scrolled content. The real
        // bar goes INVISIBLE, so it keeps its layout space.
        if (fragment.scrollView.getScrollY() > fragment.scrollOffset) {
            fragment.hiddenContainer.setVisibility(View.VISIBLE);
            fragment.hiddenContainer.bringToFront();
            fragment.searchLine.setVisibility(View.INVISIBLE);

        } else {
            fragment.hiddenContainer.setVisibility(View.INVISIBLE);
            fragment.searchLine.setVisibility(View.VISIBLE);
        }

    }
}
