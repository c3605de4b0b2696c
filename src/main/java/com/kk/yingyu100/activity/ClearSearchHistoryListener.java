/*
 * Click handler for the confirm button of a clear-history dialog. It deletes the stored search
 * history, empties the activity's in-memory list and refreshes its adapter, switches the search
 * activity to its empty page, and closes the dialog.
 */
package com.kk.yingyu100.activity;

import android.view.View;

import com.kk.yingyu100.provider.SearchHistoryDb;
import com.kk.yingyu100.view.AlertDialog;

class ClearSearchHistoryListener implements View.OnClickListener {
    final SearchActivity activity;

    final AlertDialog dialog;

    ClearSearchHistoryListener(SearchActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        SearchHistoryDb.clearHistory(activity);
        // The stored copy and the in-memory list are cleared separately, so both steps are needed.
        activity.history.clear();
        activity.historyAdapter.notifyDataSetChanged();
        activity.pageState = SearchActivity.Page.PAGE_NONE;
        activity.updatePage(activity.pageState);
        dialog.dismiss();
    }
}
