/*
 * Opens BookDownloadActivity for the high school stage, passing the stage's display text as the
 * "stage_name" extra, when AppUtils.hasPressLevel returns true. Otherwise it shows the download
 * prompt message and logs a "press_level" event with the value "level_download_page".
 */
package com.kk.yingyu100.activity;

import android.content.Intent;
import android.view.View;

import com.kk.yingyu100.R;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppUtils;

	class HighSchoolDownloadListener implements View.OnClickListener {

		final DownloadActivity.DownloadAdapter owner;

		HighSchoolDownloadListener(DownloadActivity.DownloadAdapter l) {
			owner = l;
		}

		@Override
		public void onClick(View view) {
		    if(AppUtils.hasPressLevel(owner.activity)) {
		    	Intent to = new Intent(owner.activity, BookDownloadActivity.class);
		    	to.putExtra("stage_name", owner.activity.getResources().getString(R.string.height_school_text));
		        owner.activity.startActivity(to);
		    } else {
		    	owner.activity.showMessage(owner.activity.getString(R.string.press_level_toast_download));
		    	Analytics.onEventWithParam(owner.activity, "press_level", "level_key", "level_download_page");
		    }
		}
	}
