/*
 * Dismisses its ConfirmDialog on click; the ChooseBookView reference it stores is neither read nor
 * changed by the click.
 */
package com.kk.yingyu100.view;

import android.view.View;

class ChooseBookDismissListener implements View.OnClickListener {
    final ChooseBookView chooseBookView;
    final ConfirmDialog callback;
    ChooseBookDismissListener(ChooseBookView chooseBookView, ConfirmDialog callback) {
        this.chooseBookView = chooseBookView;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.dismiss();
    }
}
