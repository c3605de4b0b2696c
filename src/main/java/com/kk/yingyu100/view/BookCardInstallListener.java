/*
 * Click handler that starts the book's download when none is active for that name and AppUtils
 * allows it, then closes the confirm dialog.
 */
package com.kk.yingyu100.view;

import android.view.View;

import com.kk.yingyu100.download.DownloadUtils;
import com.kk.yingyu100.utils.AppUtils;

class BookCardInstallListener implements View.OnClickListener {
    final BookDownloadCardView cardView;

    final String bookName;
    final ConfirmDialog callback;
    BookCardInstallListener(BookDownloadCardView cardView, String bookName, ConfirmDialog callback) {
        this.cardView = cardView;
        this.bookName = bookName;
        this.callback = callback;
    }
    @Override
    public void onClick(View v) {
        if(!DownloadUtils.isActive(bookName)) {
            boolean ready = AppUtils.canDownload(cardView.context, bookName);
            if(ready) {
                DownloadUtils.startDownload(cardView.context, bookName, false);
                // State 2 is set only after the download is started; a refused or already active
                // download leaves the card's state untouched.
                cardView.setState(2);
            }
        }
        callback.dismiss();
    }
}
