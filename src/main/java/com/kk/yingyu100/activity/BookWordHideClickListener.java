/*
 * A click hides the activity's loading view and makes the view pager scrollable again, the same
 * steps the cancel listeners take.
 */
package com.kk.yingyu100.activity;

import android.view.View;

class BookWordHideClickListener implements View.OnClickListener {

    final BookWordActivity activity;

    BookWordHideClickListener(BookWordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadingView.setVisibility(View.GONE);
        activity.viewPager.setScrollable(true);
    }
}
