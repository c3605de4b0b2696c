/*
 * Volley error callback for the reset-password request. It re-enables the activity's controls,
 * shows a short network-error toast and hides the loading indicator, leaving the screen ready for
 * another attempt.
 */
package com.kk.yingyu100.activity;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.yingyu100.R;

class ResetPasswordErrorListener implements Response.ErrorListener {
    final ResetPasswordActivity activity;

    ResetPasswordErrorListener(ResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.setControlsClickable(true);
        Toast.makeText(activity, R.string.common_network_error,
                Toast.LENGTH_SHORT).show();
        activity.loadingInfo.setVisibility(View.GONE);
    }
}
