/*
 * Click listener that closes the given ConfirmDialog and nothing else; the stored card view is not
 * used when the click arrives.
 */
package com.kk.yingyu100.view;

import android.view.View;

class BookCardCancelListener implements View.OnClickListener {
    final BookDownloadCardView cardView;
    final ConfirmDialog callback;
    BookCardCancelListener(BookDownloadCardView cardView, ConfirmDialog callback) {
        this.cardView = cardView;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.dismiss();
    }
}
