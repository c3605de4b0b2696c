package com.kk.yingyu100.activity;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.yingyu100.R;

/**
 * Network failure path for the code request: enables the buttons again, shows a generic network error and
 * hides the loading view.
 */
class VerifyCodeErrorListener implements Response.ErrorListener {

    final ValidationPhoneActivity activity;

    VerifyCodeErrorListener(ValidationPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.setControlsClickable(true);
        Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
        activity.loadingView.setVisibility(View.GONE);
    }
}
