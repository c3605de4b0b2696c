/*
 * Handles the server reply after the user submits the SMS verification code. Status 200 with data
 * "true" opens SetPasswordActivity, passing the phone number, option and submitted code as extras.
 * Other known statuses clear the code field or show a toast, and unlisted ones are also logged. In
 * every case the controls are re-enabled first and the loading view is hidden last.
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

class SendCodeResponseListener implements Response.Listener {

    final ValidationPhoneActivity activity;
    final String messageCode;

    SendCodeResponseListener(ValidationPhoneActivity activity, String messageCode) {
        this.activity = activity;
        this.messageCode = messageCode;
    }

    @Override
    public void onResponse(Object response0) {
        // The raw Volley response is cast to PhoneResp, so the request must deliver that type.
        handleResponse((PhoneResp) response0);
    }

    public void handleResponse(PhoneResp response) {
        // The buttons are enabled again first, whatever status comes back.
        activity.setControlsClickable(true);
        if (response.getStatus() == 200) {
            String rst = response.getData();
            // Only the exact lowercase string "true" proceeds. "TRUE", "1" or null fall to the log
            // branch and show no toast.
            if (!TextUtils.isEmpty(rst) && "true".equals(rst)) {
                Intent intent = new Intent(activity, SetPasswordActivity.class);
                intent.putExtra("phone_number", activity.phoneNumber);
                intent.putExtra("option", activity.option);
                intent.putExtra("message_code", messageCode);
                activity.startActivity(intent);
            } else {
                LogUtils.log("response.getStatus():" +response.getStatus() );
            }
        } else if (response.getStatus() == -600) {
            // 验证码错误
            activity.codeInput.setText("");
            // For -600 the code field is cleared so the user can type it again, and the server's
            // own message is shown.
            Toast.makeText(activity, response.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (response.getStatus() == -601) {
            Toast.makeText(activity, response.getMessage(), Toast.LENGTH_SHORT).show();
        } else if(response.getStatus()== -500){
            Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
        }else {
            // -500 and any unlisted status both show the generic network error, but only unlisted
            // statuses are also logged.
            Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
            LogUtils.log("response.getStatus():" +response.getStatus() );
        }
        activity.loadingView.setVisibility(View.GONE);
    }
}
