/*
 * Confirm handler for the birthday picker. It closes the dialog, then writes the confirmed value
 * into the activity's birthday text view as given, without parsing or checking it.
 */
package com.kk.yingyu100.activity;

import android.view.View;

import com.kk.yingyu100.view.BirthdayPickerDialog;

class DialogInputListener implements BirthdayPickerDialog.OnConfirmListener {

    final UserInfoActivity activity;
    final BirthdayPickerDialog dialog;

    DialogInputListener(UserInfoActivity activity, BirthdayPickerDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onConfirm(View button, String value) {
        dialog.dismiss();
        activity.birthText.setText(value);
    }
}
