/*
 * Click handler that only dismisses the given dialog, leaving the register activity open.
 */
package com.kk.yingyu100.activity;

import android.view.View;

import com.kk.yingyu100.view.AlertDialog;

class RegisterDialogClickListener implements View.OnClickListener {
    final RegisterActivity activity;

    final AlertDialog dialog;

    RegisterDialogClickListener(RegisterActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
