/*
 * Click handler that applies a book choice to the ChooseBookView and then closes its
 * ConfirmDialog.
 */
package com.kk.yingyu100.view;

import android.view.View;

class ChooseBookSelectListener implements View.OnClickListener {
    final ChooseBookView chooseBookView;
    final String bookName;
    final ConfirmDialog callback;

    ChooseBookSelectListener(ChooseBookView chooseBookView, String bookName, ConfirmDialog callback) {
        this.chooseBookView = chooseBookView;
        this.bookName = bookName;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // The download request comes first, then the chosen notification, then the dismissal.
        chooseBookView.downloadBook(bookName);
        chooseBookView.notifyBookChosen();
        callback.dismiss();
    }
}
