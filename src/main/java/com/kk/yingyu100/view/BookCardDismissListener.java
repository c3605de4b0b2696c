/*
 * Closes the supplied ConfirmDialog on click, with no change to the card view, its state or any
 * download.
 */
package com.kk.yingyu100.view;

import android.view.View;

class BookCardDismissListener implements View.OnClickListener {
    final BookDownloadCardView cardView;
    final ConfirmDialog callback;
    BookCardDismissListener(BookDownloadCardView cardView, ConfirmDialog callback) {
        this.cardView = cardView;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.dismiss();
    }
}
