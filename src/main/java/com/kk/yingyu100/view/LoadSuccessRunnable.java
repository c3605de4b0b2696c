package com.kk.yingyu100.view;

import android.view.View;

import com.kk.yingyu100.R;

/**
 * Load-more counterpart of RefreshSuccessRunnable. It resets with argument 4.
 */
class LoadSuccessRunnable implements Runnable {
  final MultiListView r;
  LoadSuccessRunnable(MultiListView $r) {
	  r=$r;
  }

	@Override
	public void run() {
        // Skips the update if the footer already went back to normal before this ran.
        if (r.loadState != MultiListView.LoadState.LV_NORMAL) {
            r.loadProgress.setVisibility(View.GONE);
            r.loadProgress.clearAnimation();
            r.loadHint.setText(R.string.multilistview_loading_succ);
            r.resetTask = r.new ResetTask(4);
            r.resetTask.execute(4);
        }
	}
}
