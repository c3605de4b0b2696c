/*
 * Reacts to a book picked in ChooseBookView: for a positive id it notifies BookUtils, stores the
 * id and key as settings, restarts the activity with its own intent, finishes the old instance and
 * logs the id as an analytics event.
 */
package com.kk.yingyu100.activity;

import android.content.Intent;

import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.book.db.BookUtils;
import com.kk.yingyu100.view.ChooseBookView;

class BookChooseListener implements ChooseBookView.OnBookClickListener {

    final BookCatalogActivity activity;

    BookChooseListener(BookCatalogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBookClick(int bookId, String key) {
        // Ids of zero or below are ignored entirely, so nothing is saved, restarted or logged.
        if (bookId > 0) {
            BookUtils.onBookChanged(activity);
            SettingDao.setBookId(activity, bookId);
            SettingDao.setReaderSettingsText(activity, key);

            Intent intent = activity.getIntent();
            activity.startActivity(intent);
            activity.finish();
            Analytics.onEventWithParam(activity, "current_book_id",
                    "current_book_key", "" + bookId);
        }

    }

}
