/*
 * Click handler for a confirm dialog on the download screen that dismisses the dialog and takes no
 * other action.
 */
package com.kk.yingyu100.activity;

import android.view.View;

import com.kk.yingyu100.view.ConfirmDialog;

	class DownloadCancelListener implements View.OnClickListener {

		final DownloadActivity activity;
		final ConfirmDialog dialog;

		DownloadCancelListener(DownloadActivity owner, ConfirmDialog dlg) {
			activity = owner;
			dialog = dlg;
		}
		@Override
		public void onClick(View arg0) {
			dialog.dismiss();
		}
	}
