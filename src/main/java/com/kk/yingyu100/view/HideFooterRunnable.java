/*
 * Runnable that hides the footer view of the given MultiListView when it runs.
 */
package com.kk.yingyu100.view;

import android.view.View;

class HideFooterRunnable implements Runnable {
  final MultiListView r;
  HideFooterRunnable(MultiListView l) {
	  r=l;
  }

	@Override
	public void run() {
		r.footerView.setVisibility(View.GONE);
	}
}
