package com.kk.yingyu100.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Failing on page 1 empties the list and banner; failing a later page keeps what is already
 * loaded and steps the page number back.
 */
class ListenListErrorListener implements Response.ErrorListener {

    final ListenListActivity activity;

    ListenListErrorListener(ListenListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (activity.currentPage == 1) {
            activity.listenInfos.clear();
            // The adapter can still be null if the first request fails before the list is built.
            if (activity.adapter != null) {
                activity.adapter.notifyDataSetChanged();
            }
            activity.bannerItems = null;
            activity.setBannerInfos(null);
            activity.updateBanner();
        } else {
            // A failed load-more asks for the same page again next time.
            activity.currentPage--;
        }
        activity.stopLoadingAnimation();
        activity.requesting = false;
        activity.stopRefresh();
    }

}
