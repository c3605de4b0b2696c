/*
 * Click handler that dismisses the activity's current dialog, calls cacheUnitIfWifi for pageName,
 * then starts sentence preloading, in that order.
 */
package com.kk.yingyu100.activity;

import android.view.View;

class PageOpenClickListener implements View.OnClickListener {
    final PageActivity activity;

    final String pageName;

    PageOpenClickListener(PageActivity activity, String pageName1) {
        this.activity = activity;
        this.pageName = pageName1;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
        activity.cacheUnitIfWifi(pageName);
        activity.preloadSentences(false);
    }
}
