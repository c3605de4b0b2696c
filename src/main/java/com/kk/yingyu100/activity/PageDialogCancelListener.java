/*
 * When the page dialog is cancelled, it stores the current time through setText5Value and has the
 * activity preload sentences with false, the same two steps PageFeedbackClickListener runs.
 */
package com.kk.yingyu100.activity;

import android.content.DialogInterface;

import com.kk.yingyu100.provider.SettingDao;

class PageDialogCancelListener implements DialogInterface.OnCancelListener {

    final PageActivity activity;

    PageDialogCancelListener(PageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        SettingDao.setText5Value(activity, System.currentTimeMillis());
        activity.preloadSentences(false);
    }

}
