package com.kk.yingyu100.activity;

import com.kk.yingyu100.view.MultiListView;

/**
 * Pull-to-refresh restarts at page 1; load-more moves on one page.
 */
class ListenListPagingListener implements MultiListView.RefreshListener {

    final ListenListActivity activity;

    ListenListPagingListener(ListenListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        // Refresh is ignored while listShown is true.
        if (!activity.listShown) {
            activity.currentPage = 1;
            activity.loadList();
        }
    }

    @Override
    public void onLoadMore() {
        // The page number goes up before the request is sent; a failed load-more steps it back.
        activity.currentPage++;
        activity.loadList();
    }

}
