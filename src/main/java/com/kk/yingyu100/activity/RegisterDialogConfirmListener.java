/*
 * Click handler that finishes the register activity and then dismisses the dialog, so confirming
 * leaves the register screen rather than only closing the dialog.
 */
package com.kk.yingyu100.activity;

import android.view.View;

import com.kk.yingyu100.view.AlertDialog;

class RegisterDialogConfirmListener implements View.OnClickListener {
    final RegisterActivity activity;

    final AlertDialog dialog;

    RegisterDialogConfirmListener(RegisterActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
        dialog.dismiss();
    }
}
