/*
 * Click handler for a download dialog shown by the page activity. It records the current time
 * through SettingDao.setText5Value, calls cacheUnitIfWifi with pageName, starts sentence
 * preloading and then closes the dialog.
 */
package com.kk.yingyu100.activity;

import android.view.View;

import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.view.DownloadDialog;

class PageCollectClickListener implements View.OnClickListener {
    final PageActivity activity;

    final String pageName;

    final DownloadDialog dialog;

    PageCollectClickListener(PageActivity activity, String pageName1, DownloadDialog dialog1) {
        this.activity = activity;
        this.pageName = pageName1;
        this.dialog = dialog1;
    }

    @Override
    public void onClick(View v) {
        // The stored value is a wall-clock timestamp in milliseconds.
        SettingDao.setText5Value(activity, System.currentTimeMillis());
        activity.cacheUnitIfWifi(pageName);
        activity.preloadSentences(false);
        dialog.dismiss();
    }
}
