/*
 * Cancels the pending JavaScript result when the dialog itself is cancelled, for example by the
 * back key, so the page's script is not left waiting.
 */
package com.kk.yingyu100.activity;

import android.content.DialogInterface;
import android.webkit.JsResult;

	class JsCancelListener implements DialogInterface.OnCancelListener {

		final UserProtocolActivity.JsChromeClient owner;
		final JsResult jsResult;

		JsCancelListener(UserProtocolActivity.JsChromeClient l, JsResult result) {
			owner = l;
			jsResult = result;
		}
		@Override
		public void onCancel(DialogInterface dialog) {
			jsResult.cancel();
		}
	}
