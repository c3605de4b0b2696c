/*
 * Click handler for the birthday picker that only dismisses the dialog. Unlike
 * DialogInputListener, it leaves the activity's birthday text unchanged.
 */
package com.kk.yingyu100.activity;

import android.view.View;

import com.kk.yingyu100.view.BirthdayPickerDialog;

class DialogDismissClickListener2 implements View.OnClickListener {

    final UserInfoActivity activity;
    final BirthdayPickerDialog dialog;

    DialogDismissClickListener2(UserInfoActivity activity, BirthdayPickerDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
