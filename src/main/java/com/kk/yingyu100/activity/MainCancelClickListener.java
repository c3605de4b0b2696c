/*
 * Cancel button of the end prompt dialog: it clears the activity's endPromptShowing flag and
 * dismisses the dialog, without marking the prompt as shown.
 */
package com.kk.yingyu100.activity;

import android.view.View;

class MainCancelClickListener implements View.OnClickListener {

    final MainActivity activity;

    final MainActivity.EndPromptDialog adapter;

    MainCancelClickListener(MainActivity activity, MainActivity.EndPromptDialog a) {
        this.activity = activity;
        this.adapter = a;
    }

    @Override
    public void onClick(View v) {
        activity.endPromptShowing = false;
        adapter.dismiss();
    }

}
