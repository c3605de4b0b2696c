/*
 * Runs when a SpotlightView2 spotlight is dismissed. It sets the page prompt flag to false through
 * SettingDao.setPagePrompt6, then selects a sentence with the index and count captured at
 * construction.
 */
package com.kk.yingyu100.activity;

import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.view.SpotlightView2;

class PageDataReadyCallback implements SpotlightView2.DismissListener {
    final PageActivity activity;

    /**
     * Passed unchanged to selectSentence together with requestCount once the spotlight closes.
     */
    final int requestIndex;

    final int requestCount;

    PageDataReadyCallback(PageActivity activity, int requestIndex1, int requestCount1) {
        this.activity = activity;
        this.requestIndex = requestIndex1;
        this.requestCount = requestCount1;
    }

    @Override
    public void onDismiss() {
        SettingDao.setPagePrompt6(activity.getApplicationContext(), false);
        activity.selectSentence(requestIndex, requestCount);
    }
}
