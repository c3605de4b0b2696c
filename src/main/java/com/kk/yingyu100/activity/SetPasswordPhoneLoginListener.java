/*
 * Turns a phone-login PhoneResp into the next step of the set-password flow. When the status is
 * 200 and the data string is non-empty, that string is passed as the access token to
 * activity.loginThirdParty. The listed negative statuses show the server's message, and every
 * other case shows the generic network error. Whatever the branch, setLoading(activity, true) is
 * called and the loading view is hidden afterwards.
 */
package com.kk.yingyu100.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.yingyu100.R;
import com.kk.yingyu100.utils.LogUtils;
import com.kk.yingyu100.utils.net.login.PhoneResp;

class SetPasswordPhoneLoginListener implements Response.Listener<PhoneResp> {
    
    final SetPasswordActivity activity;
    
    SetPasswordPhoneLoginListener(SetPasswordActivity a) {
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
                // An empty token under status 200 counts as a failure: the generic error is shown
                // and the status is logged.
                if (!TextUtils.isEmpty(accessToken)) {
                    // success
                    activity.loginThirdParty(accessToken);
                } else {
                    Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT)
                            .show();
                    LogUtils.log("response.getStatus():" + response.getStatus());
                }
                break;
            case -200:
            case -400:
            case -401:
            case -305:
            case -404:
                // These statuses show the server's message when there is one and fall back to the
                // generic error text otherwise.
                if (!TextUtils.isEmpty(response.getMessage())) {
                    Toast.makeText(activity, response.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
                }
                break;
            case -801:
                // Status -801 shows the server's message as it is, without the emptiness check
                // used above.
                Toast.makeText(activity, response.getMessage(), Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
                LogUtils.log("response.getStatus():" + response.getStatus());
                break;
        }
        // Runs after every branch, including the one that hands the token to loginThirdParty.
        SetPasswordActivity.setLoading(activity, true);
        activity.loadingView.setVisibility(View.GONE);
    }
}
