/*
 * Locks horizontal paging while a list is flinging and unlocks it for every other scroll state.
 */
package com.kk.yingyu100.activity;

import android.widget.AbsListView;

class BookWordScrollListener implements AbsListView.OnScrollListener {

    final BookWordActivity activity;

    BookWordScrollListener(BookWordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only SCROLL_STATE_FLING disables the pager. Touch scrolling and idle both set it
        // scrollable, so swiping between pages works again once a fling settles.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            activity.viewPager.setScrollable(false);
        } else {
            activity.viewPager.setScrollable(true);
        }
    }
}
