/*
 * Handles the cancel button of a trade confirm dialog by dismissing the dialog it was built with.
 */
package com.kk.yingyu100.activity;

import android.view.View;

import com.kk.yingyu100.view.ConfirmDialog;

class TradeDialogCancelListener implements View.OnClickListener {
    
    final TradeActivity activity;
    final ConfirmDialog dialog;
    
    TradeDialogCancelListener(TradeActivity a, ConfirmDialog d) {
        activity = a;
        dialog = d;
    }
    
    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
