/*
 * Volley error callback for one ImageLoader2 request: it hands the error and its stored key to
 * deliverError, which queues the waiters of that request to be told of the failure.
 */
package com.kk.yingyu100.view;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ImageErrorListener implements Response.ErrorListener {
    final ImageLoader2 loader;
    final String key;

    ImageErrorListener(ImageLoader2 imageloader2, String s) {
        loader = imageloader2;
        key = s;
    }

    @Override
    public void onErrorResponse(VolleyError volleyerror) {
        loader.deliverError(key, volleyerror);
    }
}
