/*
 * On click, first dismisses the activity's own dialog, then sets up the pager, then registers the
 * activity's network receiver.
 */
package com.kk.yingyu100.activity;

import android.view.View;

class BookWordConfirmClickListener implements View.OnClickListener {

    final BookWordActivity activity;

    BookWordConfirmClickListener(BookWordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.dialog.dismiss();
        activity.setupPager();
        activity.registerNetworkReceiver();
    }
}
