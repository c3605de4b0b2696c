/*
 * Confirm handler for the manager screen's ConfirmDialog: it closes the dialog first, then has the
 * activity delete the selected items from the database.
 */
package com.kk.yingyu100.activity;

import android.view.View;

import com.kk.yingyu100.view.ConfirmDialog;

class ListenManagerDeleteClickListener implements View.OnClickListener {

    final ListenManagerActivity activity;

    final ConfirmDialog dialog;

    ListenManagerDeleteClickListener(ListenManagerActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.deleteSelectedFromDb();
    }

}
