/*
 * Handles the cancel button of a confirm dialog on the settings screen by dismissing the dialog;
 * nothing else happens.
 */
package com.kk.yingyu100.activity;

import android.view.View;

import com.kk.yingyu100.view.ConfirmDialog;

class SettingActivityDialogCancelListener implements View.OnClickListener {
    
    final SettingActivity activity;
    final ConfirmDialog dialog;
    
    SettingActivityDialogCancelListener(SettingActivity a, ConfirmDialog d) {
        activity = a;
        dialog = d;
    }
    
    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
