/*
 * Lets the user pick a download storage path. Below Ice Cream Sandwich, or when only one storage
 * path is found, a toast says the path can't be changed. Otherwise an SdcardPathDialog lists the
 * paths and reports the choice to a new PathSelectListener bound to the given text view.
 */
package com.kk.yingyu100.activity;

import android.os.Build;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.yingyu100.R;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.StorageInfo;
import com.kk.yingyu100.view.SdcardPathDialog;

import java.util.List;

	class StoragePathClickListener implements View.OnClickListener {

		final DownloadActivity.DownloadAdapter owner;
		final TextView textView;

		StoragePathClickListener(DownloadActivity.DownloadAdapter l, TextView tv) {
			owner = l;
			textView = tv;
		}
		@Override
		public void onClick(View arg0) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// Lower Android version, can't change download path.
				Toast.makeText(owner.activity, R.string.sdcard_system_too_old, Toast.LENGTH_SHORT).show();
			} else {
				// Newer Android version, support changing storage path.
				List<StorageInfo.StoragePath> paths = StorageInfo.getStoragePaths(owner.activity);
				// A list with zero paths also ends in the single-path toast.
				if (paths.size() <= 1) {
					// Only got one storage path, can't change.
					Toast.makeText(owner.activity, R.string.sdcard_only_one_prompt, Toast.LENGTH_SHORT).show();
				} else {
					SdcardPathDialog pathDialog = new SdcardPathDialog(owner.activity, paths);
					pathDialog.setOnPathSelectedListener(owner.new PathSelectListener(textView));
					pathDialog.show();
				}
			}
			// The analytics event is logged on every tap, including the branches that only show a
			// toast.
			Analytics.onEvent(owner.activity, "download_storage_path_update_count");
		}
	}
