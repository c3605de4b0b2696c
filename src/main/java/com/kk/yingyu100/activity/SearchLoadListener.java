/*
 * Refresh listener for the search results list. Pull-to-refresh does nothing, while load-more
 * calls showLoadSuccess on the result list and then reloadResults.
 */
package com.kk.yingyu100.activity;

import com.kk.yingyu100.view.MultiListView;

class SearchLoadListener implements MultiListView.RefreshListener {
    final SearchActivity activity;

    SearchLoadListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        activity.resultList.showLoadSuccess();
        activity.reloadResults();
    }
}
