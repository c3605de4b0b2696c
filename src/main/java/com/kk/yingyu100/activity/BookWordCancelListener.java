/*
 * Handles cancellation of the dialog it is attached to by having BookWordActivity set up its pager
 * again, so the pages still appear.
 */
package com.kk.yingyu100.activity;

import android.content.DialogInterface;

class BookWordCancelListener implements DialogInterface.OnCancelListener {
    final BookWordActivity activity;

    BookWordCancelListener(BookWordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.setupPager();
    }
}
