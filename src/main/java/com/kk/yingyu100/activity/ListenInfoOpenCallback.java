package com.kk.yingyu100.activity;

import android.content.Intent;

import com.kk.yingyu100.provider.AsyncWorker;
import com.kk.yingyu100.utils.net.ListenListRequest;

/**
 * Opens ListenDetailActivity once an async check reports the listening item as downloaded, passing
 * its audio URL, name and id as extras; a false result opens nothing.
 */
class ListenInfoOpenCallback implements AsyncWorker.DataCallback {

    final ListenListActivity activity;

    final ListenListRequest.ListenData.ListenInfo info;

    ListenInfoOpenCallback(ListenListActivity activity, ListenListRequest.ListenData.ListenInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void onDataBack(int state, Object data) {
        // The data must be a non-null Boolean, or the unboxing throws.
        boolean isDownloaded = (Boolean)data;
        if (isDownloaded) {
            Intent intent = new Intent(activity, ListenDetailActivity.class);
            intent.putExtra("audio_url", info.audio);
            intent.putExtra("title", info.name);
            intent.putExtra("id", info.id);
            activity.startActivity(intent);
        }
    }
    
}
