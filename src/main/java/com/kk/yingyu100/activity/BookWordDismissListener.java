/*
 * Runs when the dialog is canceled and repeats the confirm button's steps in the same order:
 * dismiss the activity's dialog, set up the pager, then register the network receiver.
 */
package com.kk.yingyu100.activity;

import android.content.DialogInterface;

class BookWordDismissListener implements DialogInterface.OnCancelListener {

    final BookWordActivity activity;

    BookWordDismissListener(BookWordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.dialog.dismiss();
        activity.setupPager();
        activity.registerNetworkReceiver();
    }
}
