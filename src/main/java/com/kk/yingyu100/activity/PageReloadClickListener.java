/*
 * Click handler with the same three steps as PageReloadCancelListener: dismiss the activity's
 * dialog, start sentence preloading, register the network receiver.
 */
package com.kk.yingyu100.activity;

import android.view.View;

class PageReloadClickListener implements View.OnClickListener {
    final PageActivity activity;

    final String pageName;

    PageReloadClickListener(PageActivity activity, String pageName1) {
        this.activity = activity;
        this.pageName = pageName1;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
        activity.preloadSentences(false);
        activity.registerNetworkReceiver();
    }
}
