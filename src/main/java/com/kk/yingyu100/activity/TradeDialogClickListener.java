/*
 * Handles the confirm button by calling activity.openApp with the type fixed when the listener was
 * built, then dismisses the dialog.
 */
package com.kk.yingyu100.activity;

import android.view.View;

import com.kk.yingyu100.view.ConfirmDialog;

class TradeDialogClickListener implements View.OnClickListener {
    
    final TradeActivity activity;
    final int type;
    final ConfirmDialog dialog;
    
    TradeDialogClickListener(TradeActivity a, int pType, ConfirmDialog d) {
        activity = a;
        type = pType;
        dialog = d;
    }
    
    @Override
    public void onClick(View v) {
        activity.openApp(type);
        dialog.dismiss();
    }
}
