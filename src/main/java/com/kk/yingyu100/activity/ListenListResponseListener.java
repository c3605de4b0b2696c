/*
 * Applies one page of the listening list. Page 1 replaces both the list and the banner, later
 * pages are appended, and an empty later page shows a no-more toast. A reply without a list only
 * clears the requesting flag and ends the refresh.
 */
package com.kk.yingyu100.activity;

import com.android.volley.Response;
import com.kk.yingyu100.R;
import com.kk.yingyu100.utils.net.ListenListRequest;

class ListenListResponseListener implements Response.Listener<ListenListRequest.ListenData> {

    final ListenListActivity activity;

    ListenListResponseListener(ListenListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(ListenListRequest.ListenData response) {
        handleListenData(response);
    }

    public void handleListenData(ListenListRequest.ListenData responseData) {
        // The loading animation stops whatever the reply holds.
        activity.stopLoadingAnimation();
        if (responseData != null && responseData.data != null && responseData.data.list != null) {
            activity.requesting = false;
            // On the first page the old items and banner are dropped first, so the append below
            // refills the list rather than extending it.
            if (activity.currentPage == 1) {
                activity.listenInfos.clear();
                activity.bannerItems = null;
                activity.setBannerInfos(responseData.data.recommends);
                activity.updateBanner();
            }

            // For example, page 3 coming back with zero items shows the toast, and the refresh
            // still ends normally.
            if (activity.currentPage > 1 && responseData.data.list.size() == 0) {
                activity.showToast(R.string.list_no_more);
            }

            activity.appendInfos(activity.listenInfos, responseData.data.list);
            activity.refreshAdapter();
            activity.stopRefresh();
        }
        else {
            activity.requesting = false;
            activity.stopRefresh();
        }
    }

}
