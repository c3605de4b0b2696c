package com.kk.yingyu100.view;

import android.view.View;

import com.kk.yingyu100.download.DownloadUtils;
import com.kk.yingyu100.provider.DownloadDao;

/**
 * Moves the card to state 5 and resets the stored downloaded size to 0 for this book.
 */
class BookCardDeleteListener implements View.OnClickListener {
    final BookDownloadCardView cardView;
    final String bookName;
    final ConfirmDialog callback;
    BookCardDeleteListener(BookDownloadCardView cardView, String bookName, ConfirmDialog callback) {
        this.cardView = cardView;
        this.bookName = bookName;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        cardView.setState(5);
        // The dictionary is fetched only when it is not ready, so deleting twice does not download
        // it twice.
        if(!DownloadUtils.isDictDeleting(bookName)) {
            DownloadUtils.deleteDict(cardView.context, bookName);
        }
        // Zeroing the stored size makes the book count as not downloaded.
        DownloadDao.updateLocalDownloadedSize(cardView.context, bookName, 0);
        callback.dismiss();
    }
}
