/*
 * Cancelling the dialog hides the activity's loading view and turns swiping back on for its view
 * pager, the same two steps BookWordDialogCancelListener takes.
 */
package com.kk.yingyu100.activity;

import android.content.DialogInterface;
import android.view.View;

class BookWordHideCancelListener implements DialogInterface.OnCancelListener {

    final BookWordActivity activity;

    BookWordHideCancelListener(BookWordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.loadingView.setVisibility(View.GONE);
        activity.viewPager.setScrollable(true);
    }
}
