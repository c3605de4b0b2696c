/*
 * Click handler that moves the user from reset-password to registration. It dismisses the dialog,
 * starts RegisterActivity and finishes the reset-password activity.
 */
package com.kk.yingyu100.activity;

import android.content.Intent;
import android.view.View;

import com.kk.yingyu100.view.AlertDialog;

class ResetPasswordDialogRegisterListener implements View.OnClickListener {
    final ResetPasswordActivity activity;

    final AlertDialog dialog;

    ResetPasswordDialogRegisterListener(ResetPasswordActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(activity, RegisterActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing RegisterActivity in the
        // task instead of stacking another copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
