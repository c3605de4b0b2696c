/*
 * Click handler that only dismisses the alert dialog it was built with, closing it without
 * starting any playback.
 */
package com.kk.yingyu100.activity;

import android.view.View;

import com.kk.yingyu100.view.AlertDialog;

class BookWordPlayClickListener implements View.OnClickListener {

    final BookWordActivity activity;
    final AlertDialog dialog;

    BookWordPlayClickListener(BookWordActivity activity, AlertDialog alertDialog) {
        this.activity = activity;
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
