/*
 * When the second circle hint is dismissed, it closes the activity's panel and then stores false
 * through setPagePrompt4.
 */
package com.kk.yingyu100.activity;

import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.view.CircleHintView;

class PageSecondConfirmListener implements CircleHintView.DismissListener {

    final PageActivity activity;

    PageSecondConfirmListener(PageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        activity.closePanel();
        SettingDao.setPagePrompt4(activity.getApplicationContext(), false);
    }
    
}
