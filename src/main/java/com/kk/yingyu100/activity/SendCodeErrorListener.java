package com.kk.yingyu100.activity;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.yingyu100.R;

/**
 * Network failure path for the code submission: enables the buttons again, shows a generic error
 * and hides the loading view.
 */
class SendCodeErrorListener implements Response.ErrorListener {

    final ValidationPhoneActivity activity;

    SendCodeErrorListener(ValidationPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.setControlsClickable(true);
        Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
        activity.loadingView.setVisibility(View.GONE);
    }
}
