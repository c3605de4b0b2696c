/*
 * Receives a TaskExecutor result, casts it to BookDao.Book and shows the book's name in the
 * activity's book summary text. A null result leaves the text unchanged, and the request code is
 * not checked.
 */
package com.kk.yingyu100.activity;

import com.kk.yingyu100.book.db.BookDao;
import com.kk.yingyu100.data.TaskExecutor;

class SettingActivityDataListener implements TaskExecutor.ResultCallback {
    
    final SettingActivity activity;
    
    SettingActivityDataListener(SettingActivity a) {
        activity = a;
    }
    
    @Override
    public void onResult(int requestCode, Object result) {
        BookDao.Book book = (BookDao.Book) result;
        if (book != null) {
            activity.bookSummaryText.setText(book.name);
        }
    }
}
