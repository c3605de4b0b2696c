/*
 * Receives Volley errors for the word detail view's requests and ignores them; nothing changes on
 * failure.
 */
package com.kk.yingyu100.view;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class WordDetailErrorListener implements Response.ErrorListener {
	
	final WordDetailView view;

	WordDetailErrorListener(WordDetailView view) {
		this.view = view;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		
		
	}

}
