/*
 * Ends one list row's download. A success with audio marks the row with state 4, while a network
 * error or a failed audio load marks it with state 1. Each outcome logs its own analytics event.
 */
package com.kk.yingyu100.activity;

import com.android.volley.VolleyError;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.net.ListenDetailInfoRequest;
import com.kk.yingyu100.utils.net.ListenDetailRequest;

class ListenDownloadResultListener implements ListenDetailInfoRequest.ListenRequestListener {

    /**
     * Reached through the start callback: parent.item is the row, and parent.outer.activity is the
     * list screen.
     */
    final ListenDownloadStartCallback parent;

    ListenDownloadResultListener(ListenDownloadStartCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(ListenDetailRequest.ListenDetail detail, boolean audioLoadSuccess) {
        if (!audioLoadSuccess) {
            // the audio failed: handled as a failed request
            onError(null);
            // The return stops the success state and event from being applied after the failure
            // ones.
            return;
        }
        // 下载成功，更新item状态
        parent.outer.activity.updateItemState(parent.item, 4, 0);
        Analytics.onEvent(parent.outer.activity.getApplicationContext(), "listen_list_download_success");
    }

    @Override
    public void onError(VolleyError error) {
        // 下载失败，更新item状态
        parent.outer.activity.updateItemState(parent.item, 1, 0);
        Analytics.onEvent(parent.outer.activity.getApplicationContext(), "listen_list_download_failed");
    }

}
