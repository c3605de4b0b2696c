/*
 * Keeps the page activity's mask layer in step with the reading-settings panel: the mask is made
 * visible on the panel's show callback and gone on its hide callback.
 */
package com.kk.yingyu100.activity;

import android.view.View;

import com.kk.yingyu100.view.ReadSettingView;

class ReadSettingPanelListener implements ReadSettingView.PageSettingAnimationListener {
    final PageActivity activity;

    ReadSettingPanelListener(PageActivity activity) {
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
