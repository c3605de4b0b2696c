/*
 * Runs when the book download started by BookInfoListener reports back and, whatever code and
 * result arrive, starts a sync for that listener's service.
 */
package com.kk.yingyu100.service;

import com.kk.yingyu100.download.SyncStarter;
import com.kk.yingyu100.provider.AsyncWorker;

class BookInfoCallback implements AsyncWorker.DataCallback {

    final BookInfoListener parent;
    BookInfoCallback(BookInfoListener parent) {
        this.parent = parent;
    }

    @Override
    public void onDataBack(int code, Object result) {
        SyncStarter.startSync(parent.service);
    }
}
