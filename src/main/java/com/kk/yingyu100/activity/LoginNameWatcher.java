/*
 * Text watcher on the login name field: it shows the phone clear button while the field holds any
 * text and hides it when the field is empty; only afterTextChanged does any work.
 */
package com.kk.yingyu100.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class LoginNameWatcher implements TextWatcher {

    final KKDictLoginActivity activity;

    LoginNameWatcher(KKDictLoginActivity activity) {
        this.activity = activity;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // do nothing
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // do nothing

    }

    public void afterTextChanged(Editable s) {
        // 当有内容时，显示清除按钮
        int length = s.length();
        if (length > 0) {
            activity.clearPhoneButton.setVisibility(View.VISIBLE);
        }
        else {
            activity.clearPhoneButton.setVisibility(View.GONE);
        }
    }

}
