/*
 * Dialog cancel listener that turns any cancellation of the dialog into a cancel of the waiting
 * JsResult, so the WebView's script call gets an answer.
 */
package com.kk.yingyu100.activity;

import android.content.DialogInterface;
import android.webkit.JsResult;

	class JsDialogCancelListener implements DialogInterface.OnCancelListener {

		final UserProtocolActivity.JsChromeClient owner;
		final JsResult jsResult;

		JsDialogCancelListener(UserProtocolActivity.JsChromeClient l, JsResult result) {
			owner = l;
			jsResult = result;
		}
		@Override
		public void onCancel(DialogInterface dialog) {
			jsResult.cancel();
		}
	}
