/*
 * Pull-to-refresh and load-more handler for the read list. Both ignore the gesture while the
 * activity's loading flag is set, adjust the page number and then call loadData.
 */
package com.kk.yingyu100.activity;

import com.kk.yingyu100.view.MultiListView;

class ReadListLoadListener implements MultiListView.RefreshListener {
    final ReadListActivity activity;

    ReadListLoadListener(ReadListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        if (activity.loading) {
            return;
        }
        // Page 1 makes ReadListResponseListener replace the old items instead of appending.
        activity.page = 1;
        activity.loadData();
    }

    @Override
    public void onLoadMore() {
        if (activity.loading) {
            return;
        }
        activity.page++;
        activity.loadData();
    }

}
