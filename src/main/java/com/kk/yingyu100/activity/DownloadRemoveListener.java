package com.kk.yingyu100.activity;

import android.view.View;

import com.kk.yingyu100.download.DownloadUtils;
import com.kk.yingyu100.provider.DownloadDao;
import com.kk.yingyu100.view.ConfirmDialog;

	/**
	 * Deletes a book's file, unless a delete of it is already running, and clears its local
	 * download size.
	 */
	class DownloadRemoveListener implements View.OnClickListener {

		final DownloadActivity activity;
		final String bookKey;
		final ConfirmDialog dialog;

		DownloadRemoveListener(DownloadActivity owner, String key, ConfirmDialog dlg) {
			activity = owner;
			bookKey = key;
			dialog = dlg;
		}

		@Override
		public void onClick(View arg0) {
			if (!DownloadUtils.isDictDeleting(bookKey)) {
				DownloadUtils.deleteDict(activity, bookKey);
			}
			// Resetting the stored size to 0 marks the book as not downloaded.
			DownloadDao.updateLocalDownloadedSize(activity, bookKey, 0);
			dialog.dismiss();
		}
	}
