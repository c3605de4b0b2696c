/*
 * Click handler for a ConfirmDialog button: it starts the download of the book by the name and
 * index captured at construction, then dismisses the dialog that owns the button.
 */
package com.kk.yingyu100.activity;

import android.view.View;

import com.kk.yingyu100.view.ConfirmDialog;

class BookCatalogItemClickListener implements View.OnClickListener {

    final BookCatalogActivity activity;

    final String bookName;

    final int bookIndex;

    final ConfirmDialog dialog;

    BookCatalogItemClickListener(BookCatalogActivity activity, String bookName, int bookIndex, ConfirmDialog dialog) {
        this.activity = activity;
        this.bookName = bookName;
        this.bookIndex = bookIndex;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The download is started before the dialog is dismissed.
        activity.startBookDownload(bookName, bookIndex);
        dialog.dismiss();
    }

}
