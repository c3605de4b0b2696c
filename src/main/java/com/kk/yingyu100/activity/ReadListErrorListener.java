/*
 * Volley error callback for the read-list request. It clears the activity's loading flag, so
 * ReadListLoadListener accepts the next refresh or load-more, then hides the loading view and
 * shows the read_list_error message.
 */
package com.kk.yingyu100.activity;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.yingyu100.R;
import com.kk.yingyu100.utils.UiUtil;

class ReadListErrorListener implements Response.ErrorListener {
    final ReadListActivity activity;

    ReadListErrorListener(ReadListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.loading = false;
        activity.loadingView.setVisibility(View.GONE);
        activity.showError(UiUtil.getString2(activity.getApplicationContext(),
                R.string.read_list_error));
    }
}
