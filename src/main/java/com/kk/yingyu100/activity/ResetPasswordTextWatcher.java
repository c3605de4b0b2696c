/*
 * Watches an input on the reset-password screen and shows cancelButton only while the field holds
 * text. The before and during hooks are empty, so the check runs once per edit on the final text.
 */
package com.kk.yingyu100.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class ResetPasswordTextWatcher implements TextWatcher {
    final ResetPasswordActivity activity;

    ResetPasswordTextWatcher(ResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Deleting the last character leaves length 0 and hides the button; typing one character
        // shows it again.
        if (s.length() > 0) {
            activity.cancelButton.setVisibility(View.VISIBLE);
        } else {
            activity.cancelButton.setVisibility(View.GONE);
        }
    }
}
