package com.kk.yingyu100.activity;

import android.view.View;

import com.kk.yingyu100.view.MessageDialog;

/**
 * Only closes the dialog; the activity reference is kept but never used.
 */
class DialogDismissClickListener implements View.OnClickListener {
    final BookWordDetailSlideActivity activity;
    final MessageDialog dialog;

    DialogDismissClickListener(BookWordDetailSlideActivity activity, MessageDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
