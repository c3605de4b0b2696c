/*
 * Click handler for a download dialog. It stores the current time in milliseconds through
 * SettingDao.setText4Value, starts sentence preloading without the cacheUnitIfWifi step, and
 * dismisses the dialog.
 */
package com.kk.yingyu100.activity;

import android.view.View;

import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.view.DownloadDialog;

class PageDialogClickListener implements View.OnClickListener {
    final PageActivity activity;

    final DownloadDialog dialog;

    PageDialogClickListener(PageActivity activity, DownloadDialog dialog1) {
        this.activity = activity;
        this.dialog = dialog1;
    }

    @Override
    public void onClick(View v) {
        SettingDao.setText4Value(activity, System.currentTimeMillis());
        activity.preloadSentences(false);
        dialog.dismiss();
    }
}
