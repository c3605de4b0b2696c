/*
 * Dismisses the dialog it holds when its cancel button is clicked; no setting changes and nothing
 * plays.
 */
package com.kk.yingyu100.view;

import android.view.View;

class WordDetailCancelClickListener implements View.OnClickListener {
	
	final WordDetailView view;
	final AlertDialog dialog;

	WordDetailCancelClickListener(WordDetailView view, AlertDialog dialog) {
		this.view = view;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

}
