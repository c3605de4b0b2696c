/*
 * Applies a PhoneResp to the set-password screen. Status 200 with a non-empty data string passes
 * that string as the access token to activity.loginThirdParty. The listed negative statuses show
 * the server's message or, if it is empty, the generic error. Status -801 shows the message and
 * blanks activity.phoneNumber. Every other status shows the generic error without logging it.
 * Loading is reset and the loading view is hidden after every branch.
 */
package com.kk.yingyu100.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.yingyu100.R;
import com.kk.yingyu100.utils.LogUtils;
import com.kk.yingyu100.utils.net.login.PhoneResp;

class SetPasswordPhoneResponseListener implements Response.Listener<PhoneResp> {
    
    final SetPasswordActivity activity;
    
    SetPasswordPhoneResponseListener(SetPasswordActivity a) {
        activity = a;
    }
    
    @Override
    public void onResponse(PhoneResp resp) {
        handleResponse(resp);
    }
    
    public void handleResponse(PhoneResp response) {
        int status = response.getStatus();
        switch (status) {
            case 200:
                String accessToken = response.getData();
                // A 200 reply with an empty token is treated as a failure, and its status is
                // written to the log.
                if (!TextUtils.isEmpty(accessToken)) {
                    // success
                    activity.loginThirdParty(accessToken);
                } else {
                    Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
                    LogUtils.log("response.getStatus():" + response.getStatus());
                }
                break;
            case -200:
            case -400:
            case -401:
            case -305:
            case -404:
                // Falls back to the generic error string when the server sends no message.
                if (!TextUtils.isEmpty(response.getMessage())) {
                    Toast.makeText(activity, response.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
                }
                break;
            case -801:
                Toast.makeText(activity, response.getMessage(), Toast.LENGTH_SHORT).show();
                // This is the only branch that changes activity state other than the loading
                // indicators.
                activity.phoneNumber = "";
                break;
            default:
                Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
                break;
        }
        // Runs after every branch, including the successful one.
        SetPasswordActivity.setLoading(activity, true);
        activity.loadingView.setVisibility(View.GONE);
    }
}
