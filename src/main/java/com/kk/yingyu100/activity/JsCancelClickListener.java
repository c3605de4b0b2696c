/*
 * When this button is tapped, answers the web page's pending JavaScript dialog with cancel, then
 * closes the alert. Each JsResult needs a confirm or a cancel before the page's script can
 * continue.
 */
package com.kk.yingyu100.activity;

import android.view.View;
import android.webkit.JsResult;

import com.kk.yingyu100.view.AlertDialog;

	class JsCancelClickListener implements View.OnClickListener {

		final UserProtocolActivity.JsChromeClient owner;
		final JsResult jsResult;
		final AlertDialog dialog;

		JsCancelClickListener(UserProtocolActivity.JsChromeClient l, JsResult result, AlertDialog dlg) {
			owner = l;
			jsResult = result;
			dialog = dlg;
		}
		@Override
		public void onClick(View v) {
			jsResult.cancel();
            dialog.dismiss();
		}
	}
