/*
 * When the first circle hint is dismissed, it stores false through setPagePrompt5, using the
 * application context.
 */
package com.kk.yingyu100.activity;

import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.view.CircleHintView;

class PageFirstConfirmListener implements CircleHintView.DismissListener {

    final PageActivity activity;

    PageFirstConfirmListener(PageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        SettingDao.setPagePrompt5(activity.getApplicationContext(), false);
    }
    
}
