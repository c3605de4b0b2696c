/*
 * Handles a phone login reply. It marks the request finished and hides the loading view. It then
 * logs in with the returned token on status 200, shows the server's own message for a few known
 * failure statuses, and shows a generic network error for any other status.
 */
package com.kk.yingyu100.activity;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.yingyu100.R;
import com.kk.yingyu100.utils.net.login.PhoneResp;

class PhoneLoginResponseListener implements Response.Listener<PhoneResp> {

    final KKDictLoginActivity activity;

    PhoneLoginResponseListener(KKDictLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(PhoneResp response) {
        handleLoginResponse(response);
    }

    public void handleLoginResponse(PhoneResp response) {
        activity.setRequestFinished(true);
        activity.loadingView.setVisibility(View.GONE);
        int status = response.getStatus();
        if (status == 200) {
            String token = response.getData();
            activity.loginWithAccessToken(token);
        }
        else if (status == -200 || status == -400 || status == -305 || status == -404) {
            Toast.makeText(activity, response.getMessage(), Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
        }
    }

}
