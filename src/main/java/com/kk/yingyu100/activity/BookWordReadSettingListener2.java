/*
 * Links the read-settings panel's animations to the activity's mask layer. The mask becomes
 * visible when the panel shows and is removed from layout when the panel hides.
 */
package com.kk.yingyu100.activity;

import android.view.View;

import com.kk.yingyu100.view.ReadSettingView;

class BookWordReadSettingListener2 implements ReadSettingView.PageSettingAnimationListener {

    final BookWordActivity activity;

    BookWordReadSettingListener2(BookWordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShow() {
        activity.maskLayer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHide() {
        activity.maskLayer.setVisibility(View.GONE);
    }
}
