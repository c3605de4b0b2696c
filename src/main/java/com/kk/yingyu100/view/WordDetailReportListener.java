/*
 * Handles the reply to a word report from the word detail view. Status 200 sets reportSent, shows
 * a toast and switches the report label to its reported text. Any other status does nothing.
 */
package com.kk.yingyu100.view;

import android.widget.Toast;

import com.android.volley.Response;
import com.kk.yingyu100.R;
import com.kk.yingyu100.utils.net.ReportWordResp;

class WordDetailReportListener implements Response.Listener {
	
	final WordDetailView view;

	WordDetailReportListener(WordDetailView view) {
		this.view = view;
	}

	@Override
	public void onResponse(Object response) {
		// The response is cast to ReportWordResp, so the request must deliver that type.
		handleReportResponse((ReportWordResp)response);
	}
	
	public void handleReportResponse(ReportWordResp response) {
		if(response.getStatus()==200) {
			view.reportSent = true;
			Toast.makeText(view.context, R.string.already_report_toast_text, Toast.LENGTH_SHORT).show();
			view.reportView.setText(R.string.already_report);
		}
	}

}
