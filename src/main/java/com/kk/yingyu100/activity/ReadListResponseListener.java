/*
 * Volley success callback for the read-list request. handleList first clears the loading flag and
 * hides the loading view. It then shows the no-data message, or merges the received page into the
 * activity's items. Finally it signals refresh and load success to the list view.
 */
package com.kk.yingyu100.activity;

import android.view.View;

import com.android.volley.Response;
import com.kk.yingyu100.R;
import com.kk.yingyu100.utils.UiUtil;
import com.kk.yingyu100.utils.net.ReadListReuqest.ReadListBean;

import java.util.ArrayList;

class ReadListResponseListener implements Response.Listener<ReadListBean> {
    final ReadListActivity activity;

    ReadListResponseListener(ReadListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(ReadListBean readListBean) {
        handleList(readListBean);
    }

    public void handleList(ReadListBean listBean) {
        activity.loading = false;
        activity.loadingView.setVisibility(View.GONE);

        // A null bean or null data shows the no-data message and returns before the list view's
        // success signals are sent.
        if (listBean == null || listBean.data == null || listBean.data == null) {
            activity.showError(UiUtil.getString2(activity.getApplicationContext(),
                    R.string.read_list_no_data));
            return;
        }

        // The first successful response creates the list and adapter; later responses reuse them.
        if (activity.adapter == null) {
            activity.items = new ArrayList<>();
            activity.items.addAll(listBean.data);

            activity.adapter = activity.new ReadListAdapter();
            activity.listView.setAdapter(activity.adapter);
        } else {
            // Page 1 replaces the old items, and any higher page appends. For example, page 2 adds
            // its rows after page 1's and then notifies the adapter.
            if (activity.page == 1) {
                activity.items.clear();
            }
            activity.items.addAll(listBean.data);
            activity.adapter.notifyDataSetChanged();
        }

        activity.listView.showRefreshSuccessDelayed();
        activity.listView.showLoadSuccess();
    }
}
