/*
 * When the dialog is cancelled, the current time in milliseconds is saved through SettingDao, and
 * then the activity rebuilds its pager by calling setupPager.
 */
package com.kk.yingyu100.activity;

import android.content.DialogInterface;

import com.kk.yingyu100.provider.SettingDao;

class BookWordCancelListener2 implements DialogInterface.OnCancelListener {

    final BookWordActivity activity;

    BookWordCancelListener2(BookWordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        SettingDao.setText7Value(activity.getApplicationContext(), System.currentTimeMillis());
        activity.setupPager();
    }
}
