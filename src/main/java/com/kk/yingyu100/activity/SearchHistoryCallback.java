/*
 * Receives the search history loaded by AsyncWorker and stores it in the search activity. It
 * switches to the history page when entries exist and to the empty page otherwise, then calls
 * scheduleDelayedAction in both cases.
 */
package com.kk.yingyu100.activity;

import com.kk.yingyu100.provider.AsyncWorker;
import com.kk.yingyu100.provider.SearchHistoryDb;

import java.util.List;

class SearchHistoryCallback implements AsyncWorker.DataCallback {
    final SearchActivity activity;

    SearchHistoryCallback(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onDataBack(int task, Object result) {
        // The unchecked cast expects the worker to deliver a List of SearchEntry. A null result is
        // stored as is and handled like an empty list below.
        activity.history = (List<SearchHistoryDb.SearchEntry>) result;
        if (activity.history != null && activity.history.size() > 0) {
            activity.historyAdapter.notifyDataSetChanged();

            activity.pageState = SearchActivity.Page.PAGE_HISTORY;
            activity.updatePage(activity.pageState);
        } else {
            activity.pageState = SearchActivity.Page.PAGE_NONE;
            activity.updatePage(activity.pageState);
        }

        // Runs on both paths, including an empty or null history.
        activity.scheduleDelayedAction();
    }
}
