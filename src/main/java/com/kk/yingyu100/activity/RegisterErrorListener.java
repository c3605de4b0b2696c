/*
 * Volley error callback for the register request. It makes the activity's controls clickable again
 * and hides the loading indicator, so another attempt is possible, then shows a short
 * network-error toast.
 */
package com.kk.yingyu100.activity;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.yingyu100.R;

class RegisterErrorListener implements Response.ErrorListener {
    final RegisterActivity activity;

    RegisterErrorListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.setControlsClickable(true);
        activity.loadingInfo.setVisibility(View.GONE);
        Toast.makeText(activity, R.string.common_network_error,
                Toast.LENGTH_SHORT).show();
    }
}
