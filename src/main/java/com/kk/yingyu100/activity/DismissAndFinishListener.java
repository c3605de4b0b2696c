/*
 * Click handler that dismisses the alert dialog and then finishes the camera activity, so
 * confirming the alert closes the camera screen.
 */
package com.kk.yingyu100.activity;

import android.view.View;

import com.kk.yingyu100.view.AlertDialog;

	class DismissAndFinishListener implements View.OnClickListener {

		final CameraActivity activity;
		final AlertDialog dialog;

		DismissAndFinishListener(CameraActivity owner, AlertDialog dlg) {
			activity = owner;
			dialog = dlg;
		}

		@Override
		public void onClick(View arg0) {
			dialog.dismiss();
			activity.finish();
		}
	}
