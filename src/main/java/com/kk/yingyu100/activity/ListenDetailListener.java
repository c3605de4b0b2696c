package com.kk.yingyu100.activity;

import android.view.View;

import com.android.volley.VolleyError;
import com.kk.yingyu100.R;
import com.kk.yingyu100.utils.net.ListenDetailInfoRequest;
import com.kk.yingyu100.utils.net.ListenDetailRequest;

/**
 * Handles the result of loading a listening item's detail. It hides the loading view and then
 * either hands the sentences to the activity or shows the failure panel with the network message.
 * A Volley error is passed on to showLoadFailed instead.
 */
class ListenDetailListener implements ListenDetailInfoRequest.ListenRequestListener {

    final ListenDetailActivity activity;

    ListenDetailListener(ListenDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ListenDetailRequest.ListenDetail detail, boolean success) {
        activity.loadingView.setVisibility(View.GONE);
        if (success) {
            activity.setSentences(detail.infos);
        }
        else {
            activity.failedPanel.setVisibility(View.VISIBLE);
            activity.failedInfoText.setText(R.string.listen_detail_page_net_is_wrong);
        }
        // Called on both branches, so the play panel always follows the success flag.
        activity.updatePlayInfoPanel(success);
    }

    @Override
    public void onError(VolleyError error) {
        activity.showLoadFailed();
    }

}
