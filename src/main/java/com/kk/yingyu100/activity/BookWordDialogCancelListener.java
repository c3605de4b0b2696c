/*
 * When the dialog is cancelled, the activity's loading view is hidden and its view pager becomes
 * scrollable again, so paging works after an abandoned load.
 */
package com.kk.yingyu100.activity;

import android.content.DialogInterface;
import android.view.View;

class BookWordDialogCancelListener implements DialogInterface.OnCancelListener {

    final BookWordActivity activity;

    BookWordDialogCancelListener(BookWordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.loadingView.setVisibility(View.GONE);
        activity.viewPager.setScrollable(true);
    }
}
