/*
 * Second step of a list-row download: when the async worker hands back true, it sends a
 * ListenDetailInfoRequest for the row's id and audio. A ListenDownloadResultListener then reports
 * the outcome back to that same row.
 */
package com.kk.yingyu100.activity;

import com.kk.yingyu100.provider.AsyncWorker;
import com.kk.yingyu100.utils.net.ListenDetailInfoRequest;

class ListenDownloadStartCallback implements AsyncWorker.DataCallback {

    final ListenListActivity.ListenListAdapter outer;

    final ListenListActivity.ViewHolder item;

    ListenDownloadStartCallback(ListenListActivity.ListenListAdapter b, ListenListActivity.ViewHolder item) {
        this.outer = b;
        this.item = item;
    }

    @Override
    public void onDataBack(int state, Object object) {
        // The result must be a non-null Boolean or the unboxing throws; false sends nothing.
        boolean hasError = (Boolean)object;
        if (hasError) {
            // 开始下载数据
            new ListenDetailInfoRequest(outer.activity, new ListenDownloadResultListener(this), item.info.id, item.info.audio);
        }
    }
    
}
