/*
 * Click handler tied to a download-path selection listener that dismisses its confirm dialog. The
 * click changes no path and starts no move.
 */
package com.kk.yingyu100.activity;

import android.view.View;

import com.kk.yingyu100.view.ConfirmDialog;

	class DownloadItemDismissListener implements View.OnClickListener {

		final DownloadActivity.DownloadAdapter.PathSelectListener item;
		final ConfirmDialog dialog;

		DownloadItemDismissListener(DownloadActivity.DownloadAdapter.PathSelectListener value, ConfirmDialog dlg) {
			item = value;
			dialog = dlg;
		}
		@Override
		public void onClick(View arg0) {
			dialog.dismiss();
		}
	}
