package com.kk.yingyu100.view;

import android.view.View;

import com.kk.yingyu100.R;

/**
 * Shows the refresh-success hint and then rolls the header back with a TASK_HEADER_FAIL task.
 */
class RefreshSuccessRunnable implements Runnable {
  final MultiListView r;
  RefreshSuccessRunnable(MultiListView $r) {
	  r=$r;
  }

	@Override
	public void run() {
        // Skips the update if the header is already back to normal, so a late post does not show
        // success over an idle list.
        if (r.headState != MultiListView.HeadState.LV_NORMAL) {
            r.headerProgressView.setVisibility(View.GONE);
            r.headerProgressView.clearAnimation();
            r.headerTipsView.setText(R.string.multilistview_refresh_succ);
            r.currentTask = r.new RefreshTask(MultiListView.TASK_HEADER_FAIL);
            r.currentTask.execute(MultiListView.TASK_HEADER_FAIL);
        }
	}

}
