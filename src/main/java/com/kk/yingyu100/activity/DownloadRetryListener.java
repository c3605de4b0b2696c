/*
 * Retry button handler. It restarts the book's download unless one is already active or
 * AppUtils.canDownload refuses it. In every case it then closes the dialog, so a refused retry
 * still closes the prompt.
 */
package com.kk.yingyu100.activity;

import android.view.View;

import com.kk.yingyu100.download.DownloadUtils;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.view.ConfirmDialog;

	class DownloadRetryListener implements View.OnClickListener {

		final DownloadActivity activity;
		final String bookId;
		final ConfirmDialog dialog;

		DownloadRetryListener(DownloadActivity owner, String strId, ConfirmDialog dlg) {
			activity = owner;
			bookId = strId;
			dialog = dlg;
		}
		@Override
		public void onClick(View arg0) {
			if (!DownloadUtils.isActive(bookId)) {
				if (AppUtils.canDownload(activity, bookId)) {
					DownloadUtils.startDownload(activity, bookId, false);
				}
			}
			dialog.dismiss();
		}
	}
