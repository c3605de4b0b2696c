/*
 * Works like ChainedClickListener but allows the wrapped listener to be null, so a dialog button
 * that only needs to close can still use it.
 */
package com.kk.yingyu100.activity;

import android.view.View;

import com.kk.yingyu100.view.AlertDialog;

class NullableChainedClickListener implements View.OnClickListener {

    final BookWordActivity activity;
    final View.OnClickListener listener;
    final AlertDialog dialog;

    NullableChainedClickListener(BookWordActivity activity, View.OnClickListener listener, AlertDialog dialog) {
        this.activity = activity;
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v);
        }
        // The dialog is dismissed whether or not a listener was given.
        dialog.dismiss();
    }
}
