/*
 * Starts downloading a list item's resource when the prompt is confirmed, then dismisses the
 * prompt whether or not a download began.
 */
package com.kk.yingyu100.activity;

import android.view.View;

import com.kk.yingyu100.download.DownloadUtils;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.view.ConfirmDialog;

	class DownloadItemDownloadListener implements View.OnClickListener{

		final DownloadActivity activity;
		final DownloadActivity.DownloadItem item;
		final ConfirmDialog dialog;

		DownloadItemDownloadListener(DownloadActivity owner, DownloadActivity.DownloadItem value, ConfirmDialog dlg) {
			activity = owner;
			item = value;
			dialog = dlg;
		}

		@Override
		public void onClick(View arg0) {
			// Nothing starts if a download of this resource is already active or if canDownload
			// refuses it. In both cases only the dialog is closed.
			if (!DownloadUtils.isActive(item.resName)) {
				if (AppUtils.canDownload(activity, item.resName)) {
					DownloadUtils.startDownload(activity, item.resName, false);
					// Updates the download state.
					item.state = 2;
					activity.notifyItemUpdate(item);
				}
			}
			// Dismiss the prompt dialog.
			dialog.dismiss();
		}
	}
