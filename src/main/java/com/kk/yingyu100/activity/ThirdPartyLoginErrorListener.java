/*
 * Network failure path for a third-party login: it hides the loading view, marks the request
 * finished and sends handler message 101. When an HTTP response exists, it also logs that
 * response's status code under the activity's networkKey.
 */
package com.kk.yingyu100.activity;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.yingyu100.stats.Analytics;

class ThirdPartyLoginErrorListener implements Response.ErrorListener {

    final KKDictLoginActivity activity;

    ThirdPartyLoginErrorListener(KKDictLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.loadingView.setVisibility(View.GONE);
        activity.setRequestFinished(true);
        activity.handler.sendEmptyMessage(101);
        // 统计登录失败的网络错误
        if (error != null && error.networkResponse != null) {
            Analytics.onEventWithParam(activity.getApplicationContext(), "bbs_login_error", activity.networkKey,
                    String.valueOf(error.networkResponse.statusCode));
        }
    }

}
