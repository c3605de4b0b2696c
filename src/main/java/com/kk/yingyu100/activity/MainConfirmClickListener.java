/*
 * Confirm button of the end prompt dialog: it sends the download broadcast only when
 * isPoemAppInstalled reports false. It then dismisses the dialog, clears endPromptShowing and
 * records the prompt as shown.
 */
package com.kk.yingyu100.activity;

import android.view.View;

class MainConfirmClickListener implements View.OnClickListener {

    final MainActivity activity;

    final MainActivity.EndPromptDialog adapter;

    MainConfirmClickListener(MainActivity activity, MainActivity.EndPromptDialog a) {
        this.activity = activity;
        this.adapter = a;
    }

    @Override
    public void onClick(View v) {
        if (!MainActivity.isPoemAppInstalled(activity)) {
            MainActivity.sendDownloadBroadcast(activity);
        }
        adapter.dismiss();
        activity.endPromptShowing = false;
        activity.markEndPromptShown();
    }

}
