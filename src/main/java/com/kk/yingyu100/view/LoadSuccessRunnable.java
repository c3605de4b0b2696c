/*
 * If the footer is not in its normal state, hides the footer spinner, shows the load-success text
 * and starts a new RefreshTask.
 */
package com.kk.yingyu100.view;

import android.view.View;

import com.kk.yingyu100.R;

/**
 * Load-more counterpart of RefreshSuccessRunnable. It resets with TASK_FOOTER_FAIL.
 */
class LoadSuccessRunnable implements Runnable {
  final MultiListView r;
  LoadSuccessRunnable(MultiListView $r) {
	  r=$r;
  }

	@Override
	public void run() {
        if (r.footState != MultiListView.FootState.LV_NORMAL) {
            r.footerProgressView.setVisibility(View.GONE);
            r.footerProgressView.clearAnimation();
            r.footerTipsView.setText(R.string.multilistview_loading_succ);
            // The new task is stored in currentTask before it runs, replacing the earlier
            // reference.
            r.currentTask = r.new RefreshTask(MultiListView.TASK_FOOTER_FAIL);
            r.currentTask.execute(MultiListView.TASK_FOOTER_FAIL);
        }
	}
}
