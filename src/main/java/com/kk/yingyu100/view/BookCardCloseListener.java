/*
 * Click handler whose only action is dismissing its ConfirmDialog; the BookDownloadCardView it
 * holds plays no part in the click.
 */
package com.kk.yingyu100.view;

import android.view.View;

class BookCardCloseListener implements View.OnClickListener {
    final BookDownloadCardView cardView;
    final ConfirmDialog callback;
    BookCardCloseListener(BookDownloadCardView cardView, ConfirmDialog callback) {
        this.cardView = cardView;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.dismiss();
    }
}
