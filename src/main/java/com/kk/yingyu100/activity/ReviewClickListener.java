/*
 * On click, stores the current time in milliseconds through SettingDao.setText6Value, then has
 * BookWordActivity set up its pager, and finally dismisses the download dialog.
 */
package com.kk.yingyu100.activity;

import android.view.View;

import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.view.DownloadDialog;

class ReviewClickListener implements View.OnClickListener {

    final BookWordActivity activity;
    final DownloadDialog dialog;

    ReviewClickListener(BookWordActivity activity, DownloadDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        SettingDao.setText6Value(activity.getApplicationContext(), System.currentTimeMillis());
        activity.setupPager();
        dialog.dismiss();
    }
}
