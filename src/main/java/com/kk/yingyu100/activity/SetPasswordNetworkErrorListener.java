/*
 * Handles a Volley failure by hiding the loading view, calling setLoading(activity, true) and
 * posting message 101 to the activity's handler, which leaves any user-facing message to the
 * handler.
 */
package com.kk.yingyu100.activity;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.yingyu100.stats.Analytics;

class SetPasswordNetworkErrorListener implements Response.ErrorListener {

    final SetPasswordActivity activity;

    SetPasswordNetworkErrorListener(SetPasswordActivity a) {
        activity = a;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.loadingView.setVisibility(View.GONE);
        SetPasswordActivity.setLoading(activity, true);
        activity.handler.sendEmptyMessage(101);
        // Only errors that carry an HTTP response are logged, with the status code under
        // activity.networkKey; errors without a response, such as a lost connection, skip the
        // event.
        if (error != null && error.networkResponse != null) {
            Analytics.onEventWithParam(activity.getApplicationContext(), "bbs_login_error",
                    activity.networkKey, String.valueOf(error.networkResponse.statusCode));
        }
    }
}
