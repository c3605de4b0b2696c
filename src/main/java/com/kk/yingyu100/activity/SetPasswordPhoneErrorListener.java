/*
 * Handles a failed phone request by showing the generic network-error toast, hiding the loading
 * view and calling SetPasswordActivity.setLoading with true.
 */
package com.kk.yingyu100.activity;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.yingyu100.R;

class SetPasswordPhoneErrorListener implements Response.ErrorListener {
    
    final SetPasswordActivity activity;
    
    SetPasswordPhoneErrorListener(SetPasswordActivity a) {
        activity = a;
    }
    
    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
        activity.loadingView.setVisibility(View.GONE);
        SetPasswordActivity.setLoading(activity, true);
    }
}
