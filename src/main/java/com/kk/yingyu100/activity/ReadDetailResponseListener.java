/*
 * Volley success callback for the read-detail request. onResponse passes the parsed ReadDetail to
 * handleDetail. handleDetail first resets the loaded flag and hides the loading view, then shows
 * the no-data message or builds the item list and adapter.
 */
package com.kk.yingyu100.activity;

import android.view.View;

import com.android.volley.Response;
import com.kk.yingyu100.R;
import com.kk.yingyu100.utils.UiUtil;
import com.kk.yingyu100.utils.net.ReadDetailRequest.ReadDetail;

import java.util.ArrayList;

class ReadDetailResponseListener implements Response.Listener<ReadDetail> {
    final ReadDetailActivity activity;

    ReadDetailResponseListener(ReadDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(ReadDetail readDetail) {
        handleDetail(readDetail);
    }

    public void handleDetail(ReadDetail detail) {
        activity.loaded = false;
        activity.loadingView.setVisibility(View.GONE);

        // A null detail and a null infos list get the same message. A non-null but empty infos
        // list passes this check and gives an empty adapter.
        if (detail == null || detail.infos == null) {
            activity.showError(UiUtil.getString2(activity.getApplicationContext(),
                    R.string.read_list_no_data));
            return;
        }

        // The item list and adapter are built only when no adapter exists yet; with an adapter
        // already set, this method ends after hiding the loading view.
        if (activity.adapter == null) {
            activity.items = new ArrayList<>();
            activity.items.addAll(detail.infos);

            activity.adapter = activity.new ReadDetailAdapter();
            activity.listView.setAdapter(activity.adapter);
        }

    }
}
