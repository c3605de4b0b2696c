/*
 * Volley success listener that casts each response to BookInfoResp and hands its book list to
 * AsyncDictDatabase for download. It passes a BookInfoCallback, which starts a sync once the
 * download reports back.
 */
package com.kk.yingyu100.service;

import com.android.volley.Response;
import com.kk.yingyu100.provider.AsyncDictDatabase;
import com.kk.yingyu100.utils.net.BookInfoResp;

import java.util.List;

class BookInfoListener implements Response.Listener {

    final WorkService service;

    BookInfoListener(WorkService service) {
        this.service = service;
    }

    @Override
    public void onResponse(Object response) {
        handleBookInfo((BookInfoResp) response);
    }

    public void handleBookInfo(BookInfoResp response) {
        // A null response, data or list ends here, so neither a download nor a sync happens.
        if (response == null || response.data == null || response.data.list == null) {
            return;
        }
        List<BookInfoResp.BookInfo> books = response.data.list;
        AsyncDictDatabase.getInstance(service).downloadBooks(1,
                service, books, new BookInfoCallback(this));
    }
}
