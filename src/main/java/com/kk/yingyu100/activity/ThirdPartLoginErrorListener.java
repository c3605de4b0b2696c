/*
 * Handles a Volley failure during third-party login by posting message 101 to the activity's
 * loginHandler. When the error carries an HTTP response, its status code is also recorded under
 * the "network" analytics key.
 */
package com.kk.yingyu100.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.yingyu100.stats.Analytics;

class ThirdPartLoginErrorListener implements Response.ErrorListener {
    
    final ThirdPartLoginActivity activity;
    
    ThirdPartLoginErrorListener(ThirdPartLoginActivity a) {
        activity = a;
    }
    
    @Override
    public void onErrorResponse(VolleyError error) {
        activity.loginHandler.sendEmptyMessage(101);
        if (error != null && error.networkResponse != null) {
            Analytics.onEventWithParam(activity.getApplicationContext(), "bbs_login_error",
                    "network", String.valueOf(error.networkResponse.statusCode));
        }
    }
}
