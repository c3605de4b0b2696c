/*
 * Click handler for the book catalog screen that closes the given confirm dialog and does nothing
 * else.
 */
package com.kk.yingyu100.activity;

import android.view.View;

import com.kk.yingyu100.view.ConfirmDialog;

	class CatalogDismissListener implements View.OnClickListener {

		final BookCatalogActivity activity;
		final ConfirmDialog dialog;

		CatalogDismissListener(BookCatalogActivity owner, ConfirmDialog dlg) {
			activity = owner;
			dialog = dlg;
		}

		@Override
		public void onClick(View view) {
			dialog.dismiss();
		}
	}
