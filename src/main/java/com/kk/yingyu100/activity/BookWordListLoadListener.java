/*
 * Receives the word list loaded for one page of BookWordActivity's pager. It wraps the list in a
 * new WordListAdapter of the owning activity, stores that adapter under the page position, and
 * attaches it to that page's list view.
 */
package com.kk.yingyu100.activity;

import android.widget.ListView;

import com.kk.yingyu100.data.TaskExecutor;
import com.kk.yingyu100.book.db.BookWordQuery;

import java.util.List;

class BookWordListLoadListener implements TaskExecutor.ResultCallback {

    final BookWordActivity.BookPagerAdapter owner;
    final int position;
    final ListView listView;

    BookWordListLoadListener(BookWordActivity.BookPagerAdapter owner, int position, ListView listView) {
        this.owner = owner;
        this.position = position;
        this.listView = listView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResult(int taskId, Object result) {
        List<BookWordQuery.WordRecord> words = (List<BookWordQuery.WordRecord>) result;
        BookWordActivity.WordListAdapter adapter = owner.activity.new WordListAdapter(words);
        // The adapter is stored under the page position given at construction before it is shown,
        // so each page gets its own entry.
        owner.activity.adapterCache.put(position, adapter);
        listView.setAdapter(adapter);
    }
}
