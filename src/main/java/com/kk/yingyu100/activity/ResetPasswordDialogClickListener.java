/*
 * Click handler that only dismisses the given dialog, leaving the reset-password activity open.
 */
package com.kk.yingyu100.activity;

import android.view.View;

import com.kk.yingyu100.view.AlertDialog;

class ResetPasswordDialogClickListener implements View.OnClickListener {
    final ResetPasswordActivity activity;

    final AlertDialog dialog;

    ResetPasswordDialogClickListener(ResetPasswordActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
