/*
 * Start button handler. It begins the book's download only if DownloadUtils reports none active
 * for that id and AppUtils.canDownload allows it. The confirm dialog is dismissed afterwards on
 * every path.
 */
package com.kk.yingyu100.activity;

import android.view.View;

import com.kk.yingyu100.download.DownloadUtils;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.view.ConfirmDialog;

	class DownloadStartListener implements View.OnClickListener {

		final DownloadActivity activity;
		final String bookId;
		final ConfirmDialog dialog;

		DownloadStartListener(DownloadActivity owner, String strId, ConfirmDialog dlg) {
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
