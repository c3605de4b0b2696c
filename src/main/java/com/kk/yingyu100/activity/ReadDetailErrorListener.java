/*
 * Volley error callback for the read-detail request. It clears the activity's loaded flag, hides
 * the loading view and shows the read_list_no_data message, which ReadDetailResponseListener also
 * shows for a null response.
 */
package com.kk.yingyu100.activity;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.yingyu100.R;
import com.kk.yingyu100.utils.UiUtil;

class ReadDetailErrorListener implements Response.ErrorListener {
    final ReadDetailActivity activity;

    ReadDetailErrorListener(ReadDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.loaded = false;
        activity.loadingView.setVisibility(View.GONE);
        activity.showError(UiUtil.getString2(activity.getApplicationContext(),
                R.string.read_list_no_data));
    }
}
