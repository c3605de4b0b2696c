/*
 * Click handler on a list row's download button: it asks the list activity, reached through the
 * adapter, to download the info captured for that row.
 */
package com.kk.yingyu100.activity;

import android.view.View;

import com.kk.yingyu100.utils.net.ListenListRequest;

class ListenItemDownloadClickListener implements View.OnClickListener {

    final ListenListActivity.ListenListAdapter outer;

    final ListenListRequest.ListenData.ListenInfo info;

    ListenItemDownloadClickListener(ListenListActivity.ListenListAdapter b, ListenListRequest.ListenData.ListenInfo info) {
        this.outer = b;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        outer.activity.downloadInfo(info);
    }
    
}
