/*
 * Handles the server reply to a request for an SMS verification code. A 200 status with non-empty
 * data starts the resend countdown on the activity. -403 shows the server's message and -500 shows
 * a generic network error. -405, unlisted statuses and empty data are only logged. The loading
 * view is hidden at the end in every case.
 */
package com.kk.yingyu100.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.yingyu100.R;
import com.kk.yingyu100.utils.LogUtils;
import com.kk.yingyu100.utils.net.login.PhoneResp;

class VerifyCodeResponseListener implements Response.Listener {

    final ValidationPhoneActivity activity;

    VerifyCodeResponseListener(ValidationPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object response0) {
        handleResponse((PhoneResp) response0);
    }

    public void handleResponse(PhoneResp response) {
        // The buttons are always enabled again before the status is checked.
        activity.setControlsClickable(true);
        if (response.getStatus() == 200) {
            String rst = response.getData();
            // Any non-empty data counts as success here, whereas SendCodeResponseListener requires
            // the exact string "true".
            if (!TextUtils.isEmpty(rst)) {
                activity.startCountDown();
            } else {
                LogUtils.log("response.isData():" + rst);
            }
        } else if (response.getStatus() == -403) {
            Toast.makeText(activity, response.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (response.getStatus() == -405) {
            LogUtils.log("response.getStatus():" + response.getStatus());
        } else if (response.getStatus() == -500) {
            Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
        } else {
            LogUtils.log("response.getStatus():" + response.getStatus());
        }
        activity.loadingView.setVisibility(View.GONE);
    }
}
