/*
 * Takes a download item from msg.obj and redraws that item's row in the activity's list, but only
 * when the row is on screen.
 */
package com.kk.yingyu100.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

	class DownloadItemRefreshHandler extends Handler {

		final DownloadActivity activity;

		DownloadItemRefreshHandler(DownloadActivity owner) {
			activity = owner;
		}

		@Override
		public void handleMessage(Message msg) {
			DownloadActivity.DownloadItem item = (DownloadActivity.DownloadItem) msg.obj;
			refreshItemView(item);
		}

		private void refreshItemView(DownloadActivity.DownloadItem item) {
			// A null msg.obj is ignored.
			if (item != null) {
				// Get item grade, and translate to visible view index.
				int grade = item.grade;
				int start = activity.listView.getFirstVisiblePosition();
				int end = activity.listView.getLastVisiblePosition();
				// Rows are found by grade. With first visible position 3 and grade 5, the row is
				// child 2 of the list view. A grade outside the visible range is skipped, because
				// no child view is shown for it.
				int index = grade - start;
				// Checks whether item is visible.
				if (grade >= start && grade <= end) {
					View itemView = activity.listView.getChildAt(index);
					activity.updateItemView(itemView, item);
				}
			}
		}
	}
