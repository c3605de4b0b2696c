/*
 * Click listener that only dismisses its ConfirmDialog; the ChooseStageView it holds is left
 * unchanged by the click.
 */
package com.kk.yingyu100.view;

import android.view.View;

class ChooseStageCloseListener implements View.OnClickListener {
    final ChooseStageView chooseStageView;
    final ConfirmDialog callback;
    ChooseStageCloseListener(ChooseStageView chooseStageView, ConfirmDialog callback) {
        this.chooseStageView = chooseStageView;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.dismiss();
    }
}
