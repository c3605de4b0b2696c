/*
 * Shows the clear button for the second password field while the watched text is non-empty, and
 * sets it to GONE, which frees its layout space, once the text is emptied; the other two
 * TextWatcher callbacks do nothing.
 */
package com.kk.yingyu100.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class PasswordTextWatcher implements TextWatcher {
    
    final SetPasswordActivity activity;
    
    PasswordTextWatcher(SetPasswordActivity a) {
        activity = a;
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
    }
    
    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit, so deleting the last character hides the button at once.
        if (s.length() > 0) {
            activity.clearSecondPasswordButton.setVisibility(View.VISIBLE);
        } else {
            activity.clearSecondPasswordButton.setVisibility(View.GONE);
        }
    }
}
