package com.kk.yingyu100.activity;

import android.content.DialogInterface;

/**
 * Cancelling the update dialog still loads the pages, without the update.
 */
class PageOpenCancelListener implements DialogInterface.OnCancelListener {
    final PageActivity activity;

    final String pageName;

    PageOpenCancelListener(PageActivity activity, String pageName1) {
        this.activity = activity;
        this.pageName = pageName1;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.preloadSentences(false);
    }
}
