package com.kk.yingyu100.activity;

import android.view.View;

import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.view.DownloadDialog;

/**
 * Saves the current time through setText7Value, the same call MarkWordClickListener makes, and
 * also starts the book package download. The pager is set up before the dialog closes.
 */
class AddWordClickListener implements View.OnClickListener {

    final BookWordActivity activity;
    final String word;
    final DownloadDialog dialog;

    AddWordClickListener(BookWordActivity activity, String word, DownloadDialog dialog) {
        this.activity = activity;
        this.word = word;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        SettingDao.setText7Value(activity.getApplicationContext(), System.currentTimeMillis());
        activity.prefetchBookFile(word);
        activity.setupPager();
        dialog.dismiss();
    }
}
