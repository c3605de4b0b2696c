/*
 * Confirm-dialog handler on the download screen whose click only dismisses the dialog.
 */
package com.kk.yingyu100.activity;

import android.view.View;

import com.kk.yingyu100.view.ConfirmDialog;

	class DownloadPromptCloseListener implements View.OnClickListener {

		final DownloadActivity activity;
		final ConfirmDialog dialog;

		DownloadPromptCloseListener(DownloadActivity owner, ConfirmDialog dlg) {
			activity = owner;
			dialog = dlg;
		}

		@Override
		public void onClick(View arg0) {
			dialog.dismiss();
		}
	}
