/*
 * Click listener for a dialog button that dismisses the AlertDialog it was built with, holding the
 * owning SentenceFragment alongside.
 */
package com.kk.yingyu100.fragment;

import android.view.View;

import com.kk.yingyu100.view.AlertDialog;

class DialogDismissListener implements View.OnClickListener {
    final SentenceFragment fragment;
    final AlertDialog dialog;

    DialogDismissListener(SentenceFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
