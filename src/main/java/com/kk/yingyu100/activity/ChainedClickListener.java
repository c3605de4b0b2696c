/*
 * Wraps another click listener so that each click runs it first and then dismisses the alert
 * dialog.
 */
package com.kk.yingyu100.activity;

import android.view.View;

import com.kk.yingyu100.view.AlertDialog;

class ChainedClickListener implements View.OnClickListener {

    final BookWordActivity activity;
    final View.OnClickListener listener;
    final AlertDialog dialog;

    ChainedClickListener(BookWordActivity activity, View.OnClickListener listener, AlertDialog dialog) {
        this.activity = activity;
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // listener must be non-null, and it runs while the dialog is still showing.
        listener.onClick(v);
        dialog.dismiss();
    }
}
