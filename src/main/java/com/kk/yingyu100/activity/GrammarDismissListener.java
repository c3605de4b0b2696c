/*
 * Dismisses the confirm dialog and then has the grammar activity load its grammar list again.
 */
package com.kk.yingyu100.activity;

import android.view.View;

import com.kk.yingyu100.view.ConfirmDialog;

	class GrammarDismissListener implements View.OnClickListener {

		final GrammarActivity activity;
		final ConfirmDialog dialog;

		GrammarDismissListener(GrammarActivity owner, ConfirmDialog dlg) {
			activity = owner;
			dialog = dlg;
		}
		@Override
		public void onClick(View v) {
			dialog.dismiss();
			activity.loadGrammarList();
		}
	}
