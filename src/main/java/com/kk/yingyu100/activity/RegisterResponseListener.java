/*
 * Volley success callback for the register request, which branches on the response status. It
 * first hides the loading indicator and re-enables the controls. For status 200 with non-empty
 * data it opens ValidationPhoneActivity with the activity's phone and the "register" option. Other
 * statuses toast the server message, show the registered dialog, toast a network error or only
 * log.
 */
package com.kk.yingyu100.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.yingyu100.R;
import com.kk.yingyu100.utils.LogUtils;
import com.kk.yingyu100.utils.net.login.PhoneResp;

class RegisterResponseListener implements Response.Listener<PhoneResp> {
    final RegisterActivity activity;

    RegisterResponseListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(PhoneResp response) {
        handleResponse(response);
    }

    public void handleResponse(PhoneResp response) {
        activity.loadingInfo.setVisibility(View.GONE);
        activity.setControlsClickable(true);
        if (response.getStatus() == 200) {
            String isData = response.getData();
            // Any non-empty data counts as success here; the reset-password flow instead requires
            // the exact string "true".
            if (!TextUtils.isEmpty(isData)) {
                Intent intent = new Intent(activity, ValidationPhoneActivity.class);
                intent.putExtra("phone_number", activity.phone);
                intent.putExtra("option", "register");
                activity.startActivity(intent);
            } else {
                // Empty data on status 200 clears phone and only logs, so no screen opens.
                activity.phone = "";
                LogUtils.log("response.getData():" + isData);
            }
        } else if (response.getStatus() == -400) {
            Toast.makeText(activity, response.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (response.getStatus() == -403) {
            Toast.makeText(activity, response.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (response.getStatus() == -405) {
            // Status -405 only logs and, unlike the remaining failure branches, keeps phone.
            LogUtils.log("response.getStatus():" + response.getStatus());
        } else if (response.getStatus() == -802) {
            // The dialog gets the phone before the next line clears it; reversing the two lines
            // would pass an empty string.
            activity.showRegisteredDialog(activity.phone);
            activity.phone = "";
        } else if (response.getStatus() == -500) {
            activity.phone = "";
            Toast.makeText(activity, R.string.common_network_error,
                    Toast.LENGTH_SHORT).show();
        } else {
            // Any status not listed above clears phone and logs the code.
            activity.phone = "";
            LogUtils.log("response.getStatus():" + response.getStatus());
        }
    }
}
