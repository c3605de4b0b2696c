/*
 * Receives Volley request errors for the Chinese word detail view and ignores them, so nothing
 * changes on failure.
 */
package com.kk.yingyu100.view;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class WordChineseReportErrorListener implements Response.ErrorListener {
	
	final WordChineseDetailView view;

	WordChineseReportErrorListener(WordChineseDetailView view) {
		this.view = view;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		
	}

}
