/*
 * Click listener that closes the ConfirmDialog it was built with.
 */
package com.kk.yingyu100.view;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final SdcardPathDialog owner;
    final ConfirmDialog dialog;

    DismissClickListener(SdcardPathDialog owner, ConfirmDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
