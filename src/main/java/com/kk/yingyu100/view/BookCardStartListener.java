/*
 * Handles the confirm click for a book card: if no download for bookName is active and canDownload
 * agrees, it starts one and sets the card to state 2.
 */
package com.kk.yingyu100.view;

import android.view.View;

import com.kk.yingyu100.download.DownloadUtils;
import com.kk.yingyu100.utils.AppUtils;

class BookCardStartListener implements View.OnClickListener {

    final BookDownloadCardView cardView;
    final String bookName;
    final ConfirmDialog callback;

    BookCardStartListener(BookDownloadCardView cardView, String bookName,
                          ConfirmDialog callback) {
        this.cardView = cardView;
        this.bookName = bookName;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if (!DownloadUtils.isActive(bookName)) {
            boolean ready = AppUtils.canDownload(cardView.context, bookName);
            if (ready) {
                DownloadUtils.startDownload(cardView.context, bookName, false);
                cardView.setState(2);
            }
        }
        // Dismissal runs on every path, including when no download was started, so the dialog
        // closes after any click.
        callback.dismiss();
    }

}
