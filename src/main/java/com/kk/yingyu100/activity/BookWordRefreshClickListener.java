/*
 * A click closes the complete dialog first and then calls resetPlayback, so playback resets after
 * that dialog is gone.
 */
package com.kk.yingyu100.activity;

import android.view.View;

class BookWordRefreshClickListener implements View.OnClickListener {

    final BookWordActivity activity;

    BookWordRefreshClickListener(BookWordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.completeDialog.dismiss();
        activity.resetPlayback();
    }
}
