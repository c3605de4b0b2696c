/*
 * Handles the cancel button of a confirm dialog on the user-info screen by dismissing the dialog.
 */
package com.kk.yingyu100.activity;

import android.view.View;

import com.kk.yingyu100.view.ConfirmDialog;

class UserInfoCancelClickListener implements View.OnClickListener {
    
    final UserInfoActivity activity;
    final ConfirmDialog dialog;
    
    UserInfoCancelClickListener(UserInfoActivity a, ConfirmDialog d) {
        activity = a;
        dialog = d;
    }
    
    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
