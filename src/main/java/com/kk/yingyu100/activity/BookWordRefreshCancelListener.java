/*
 * Cancelling the dialog dismisses the activity's complete dialog and then resets playback, the
 * same steps BookWordRefreshClickListener takes on a click.
 */
package com.kk.yingyu100.activity;

import android.content.DialogInterface;

class BookWordRefreshCancelListener implements DialogInterface.OnCancelListener {

    final BookWordActivity activity;

    BookWordRefreshCancelListener(BookWordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.completeDialog.dismiss();
        activity.resetPlayback();
    }
}
