/*
 * Opens BookDownloadActivity for the middle school stage, with the stage's display text as
 * "stage_name", when AppUtils.hasPressLevel allows it. Otherwise it shows the press-level download
 * message and logs the "press_level" analytics event, tagged as coming from the download page.
 */
package com.kk.yingyu100.activity;

import android.content.Intent;
import android.view.View;

import com.kk.yingyu100.R;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppUtils;

	class MiddleSchoolDownloadListener implements View.OnClickListener {

		final DownloadActivity.DownloadAdapter owner;

		MiddleSchoolDownloadListener(DownloadActivity.DownloadAdapter l) {
			owner = l;
		}

		@Override
		public void onClick(View view) {
		    if(AppUtils.hasPressLevel(owner.activity)) {
		    	Intent to = new Intent(owner.activity, BookDownloadActivity.class);
		    	to.putExtra("stage_name", owner.activity.getResources().getString(R.string.middle_school_text));
		        owner.activity.startActivity(to);
		    } else {
		    	owner.activity.showMessage(owner.activity.getString(R.string.press_level_toast_download));
		    	Analytics.onEventWithParam(owner.activity, "press_level", "level_key", "level_download_page");
		    }
		}
	}
