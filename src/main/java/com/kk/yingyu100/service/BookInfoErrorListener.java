/*
 * Volley error listener bound to a WorkService; it receives errors from its request and does
 * nothing further with them.
 */
package com.kk.yingyu100.service;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class BookInfoErrorListener implements Response.ErrorListener {

    final WorkService service;

    BookInfoErrorListener(WorkService service) {
        this.service = service;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
