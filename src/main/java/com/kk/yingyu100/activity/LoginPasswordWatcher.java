/*
 * Text watcher on the password field: it shows the password clear button while the field holds any
 * text and hides it once the field is empty; only afterTextChanged does any work.
 */
package com.kk.yingyu100.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class LoginPasswordWatcher implements TextWatcher {

    final KKDictLoginActivity activity;

    LoginPasswordWatcher(KKDictLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // do nothing

    }

    @Override
    public void afterTextChanged(Editable s) {
        // 当有内容时，显示清除按钮
        int length = s.length();
        // Checked after every edit, so clearing the whole field hides the button at once.
        if (length > 0) {
            activity.clearPasswordButton.setVisibility(View.VISIBLE);
        }
        else {
            activity.clearPasswordButton.setVisibility(View.GONE);
        }
    }

}
