/*
 * Clears the phone field's hint while the field has focus and restores the hint from the field's
 * tag when focus leaves.
 */
package com.kk.yingyu100.activity;

import android.view.View;

class UserInfoFocusListener implements View.OnFocusChangeListener {
    
    final UserInfoActivity activity;
    
    UserInfoFocusListener(UserInfoActivity a) {
        activity = a;
    }
    
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            activity.phoneEdit.setHint(null);
        } else {
            // The field's tag must already be set to a non-null value, because toString() is
            // called on it.
            activity.phoneEdit.setHint(activity.phoneEdit.getTag()
                    .toString());
        }
    }
}
