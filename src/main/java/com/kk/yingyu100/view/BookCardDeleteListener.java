package com.kk.yingyu100.view;

import android.view.View;

import com.kk.yingyu100.download.DownloadUtils;
import com.kk.yingyu100.provider.DownloadDao;

/**
 * Moves the card to state 5, deletes the book's file and resets its stored downloaded size to 0.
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
        // The book's file is deleted unless a delete of it is already running.
        if(!DownloadUtils.isDictDeleting(bookName)) {
            DownloadUtils.deleteDict(cardView.context, bookName);
        }
        // Zeroing the stored size makes the book count as not downloaded.
        DownloadDao.updateLocalDownloadedSize(cardView.context, bookName, 0);
        callback.dismiss();
    }
}
