/*
 * Click handler that, when no download of bookName is running and AppUtils.canDownload returns
 * true, starts the download and switches the card to state 2.
 */
package com.kk.yingyu100.view;

import android.view.View;

import com.kk.yingyu100.download.DownloadUtils;
import com.kk.yingyu100.utils.AppUtils;

class BookCardUnlockListener implements View.OnClickListener {
    final BookDownloadCardView cardView;
    final String bookName;
    final ConfirmDialog callback;
    BookCardUnlockListener(BookDownloadCardView cardView, String bookName, ConfirmDialog callback) {
        this.cardView = cardView;
        this.bookName = bookName;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // An already active download is not restarted; the click then only closes the dialog.
        if(!DownloadUtils.isActive(bookName)) {
            boolean ready = AppUtils.canDownload(cardView.context, bookName);
            if(ready) {
                DownloadUtils.startDownload(cardView.context, bookName, false);
                cardView.setState(2);
            }
        }
        callback.dismiss();
    }
}
