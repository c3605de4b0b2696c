/*
 * Button handler on the page DownloadDialog: it stores the current time through setText5Value and
 * preloads sentences with false, then dismisses the dialog. These match the steps
 * PageDialogCancelListener runs on cancel.
 */
package com.kk.yingyu100.activity;

import android.view.View;

import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.view.DownloadDialog;

class PageFeedbackClickListener implements View.OnClickListener {

    final PageActivity activity;

    final DownloadDialog dialog;

    PageFeedbackClickListener(PageActivity activity, DownloadDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        SettingDao.setText5Value(activity, System.currentTimeMillis());
        activity.preloadSentences(false);
        dialog.dismiss();
    }

}
