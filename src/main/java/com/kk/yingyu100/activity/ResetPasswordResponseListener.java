/*
 * Volley success callback for the reset-password request, which branches on the response status.
 * Controls are re-enabled first, and the loading indicator is hidden last, after whichever branch
 * runs. Status 200 with data "true" opens ValidationPhoneActivity with the stored phone and the
 * "reset_password" option. Other statuses show the account dialog, toast a message or only log.
 */
package com.kk.yingyu100.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.yingyu100.R;
import com.kk.yingyu100.utils.LogUtils;
import com.kk.yingyu100.utils.net.login.PhoneResp;

class ResetPasswordResponseListener implements Response.Listener<PhoneResp> {
    final ResetPasswordActivity activity;

    /**
     * Captured when the listener is built, so the phone passed on is the one the request was made
     * with, even if the input changes later.
     */
    final String phoneNumber;

    ResetPasswordResponseListener(ResetPasswordActivity activity, String phoneNumber) {
        this.activity = activity;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onResponse(PhoneResp response) {
        handleResponse(response);
    }

    public void handleResponse(PhoneResp response) {
        activity.setControlsClickable(true);
        if (response.getStatus() == 200) {
            String isData = response.getData();
            // The check is an exact string compare, so "True" or any other value, including null,
            // goes to the log branch.
            if ("true".equals(isData)) {
                Intent intent = new Intent(activity, ValidationPhoneActivity.class);
                intent.putExtra("phone_number", phoneNumber);
                intent.putExtra("option", "reset_password");
                activity.startActivity(intent);
            } else {
                LogUtils.log("response.isData():" + isData);
            }
        } else if (response.getStatus() == -500) {
            Toast.makeText(activity, R.string.common_network_error,
                    Toast.LENGTH_SHORT).show();
        } else if (response.getStatus() == -404) {
            // Status -404 shows a dialog from the activity instead of a toast.
            activity.showAccountExistsDialog();
        } else if (response.getStatus() == -400) {
            // Status -400 and -403 show the server's own message text.
            Toast.makeText(activity, response.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (response.getStatus() == -403) {
            Toast.makeText(activity, response.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (response.getStatus() == -405) {
            Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT)
                    .show();
            LogUtils.log("response.getStatus():" + response.getStatus());
        } else {
            LogUtils.log("response.getStatus():" + response.getStatus());
        }
        // Runs after every branch, so the indicator is hidden even for unlisted status codes.
        activity.loadingInfo.setVisibility(View.GONE);
    }
}
