/*
 * Dismisses the dialog it was built with when the cancel button is clicked, changing no setting
 * and starting no playback.
 */
package com.kk.yingyu100.view;

import android.view.View;

class DialogCancelClickListener implements View.OnClickListener {
	
	final WordCardView wordCard;
	final AlertDialog dialog;

	DialogCancelClickListener(WordCardView wordCard, AlertDialog dialog) {
		this.wordCard = wordCard;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

}
