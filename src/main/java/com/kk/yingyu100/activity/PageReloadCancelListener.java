/*
 * Cancel handler with three steps: it dismisses the activity's dialog, starts sentence preloading,
 * then registers the activity's network receiver.
 */
package com.kk.yingyu100.activity;

import android.content.DialogInterface;

class PageReloadCancelListener implements DialogInterface.OnCancelListener {
    final PageActivity activity;

    final String pageName;

    PageReloadCancelListener(PageActivity activity, String pageName1) {
        this.activity = activity;
        this.pageName = pageName1;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.dialog.dismiss();
        activity.preloadSentences(false);
        activity.registerNetworkReceiver();
    }
}
