/*
 * Network failure path for a login request: it hides the loading view, marks the request finished
 * on the activity and shows the generic network error toast.
 */
package com.kk.yingyu100.activity;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.yingyu100.R;

class LoginErrorListener implements Response.ErrorListener {

    final KKDictLoginActivity activity;

    LoginErrorListener(KKDictLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.loadingView.setVisibility(View.GONE);
        activity.setRequestFinished(true);
        Toast.makeText(activity, R.string.common_network_error, Toast.LENGTH_SHORT).show();
    }

}
