/*
 * Cancel handler for the manager screen's ConfirmDialog: it only dismisses the dialog and changes
 * nothing else.
 */
package com.kk.yingyu100.activity;

import android.view.View;

import com.kk.yingyu100.view.ConfirmDialog;

class ListenManagerCancelClickListener implements View.OnClickListener {

    final ListenManagerActivity activity;

    final ConfirmDialog dialog;

    ListenManagerCancelClickListener(ListenManagerActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}
