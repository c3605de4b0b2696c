/*
 * Click handler that only dismisses the given dialog, leaving the search activity and its state
 * unchanged.
 */
package com.kk.yingyu100.activity;

import android.view.View;

import com.kk.yingyu100.view.AlertDialog;

class SearchDialogClickListener implements View.OnClickListener {
    final SearchActivity activity;

    final AlertDialog dialog;

    SearchDialogClickListener(SearchActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
