package com.kk.yingyu100.activity;

import android.view.View;

import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.view.DownloadDialog;

/**
 * Saves the current time through setText7Value, the same value AddWordClickListener writes, but
 * starts no download.
 */
class MarkWordClickListener implements View.OnClickListener {

    final BookWordActivity activity;
    final DownloadDialog dialog;

    MarkWordClickListener(BookWordActivity activity, DownloadDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        SettingDao.setText7Value(activity.getApplicationContext(), System.currentTimeMillis());
        activity.setupPager();
        dialog.dismiss();
    }
}
