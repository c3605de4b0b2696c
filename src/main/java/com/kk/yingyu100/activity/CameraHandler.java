/*
 * Passes a decoding outcome to the camera activity. What 0 shows the error toast and restarts
 * capture. Any other code takes msg.obj as the result list, hides the loading view, re-enables the
 * controls and refreshes the shown list.
 */
package com.kk.yingyu100.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.kk.yingyu100.R;

import java.util.List;

	class CameraHandler extends Handler {

		final CameraActivity activity;

		CameraHandler(CameraActivity owner) {
			activity = owner;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				activity.showToast(R.string.camera_error_toast_text);
				activity.resetCapture();
			} else {
				activity.resultList = (List) msg.obj;
				activity.loadingView.setVisibility(View.GONE);
				activity.setControlsClickable(true);
				activity.updateResultList();
			}
		}
	}
