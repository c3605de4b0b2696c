/*
 * Dismisses the given confirm dialog when the view is clicked; the stored activity reference is
 * not used by this click.
 */
package com.kk.yingyu100.activity;

import android.view.View;

import com.kk.yingyu100.view.ConfirmDialog;

class DialogDismissClickListener implements View.OnClickListener {
    final BookWordDetailSlideActivity activity;
    final ConfirmDialog dialog;

    DialogDismissClickListener(BookWordDetailSlideActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
