/*
 * After the user confirms, closes the dialog and starts a MovePackageTask created from the adapter
 * behind the path listener. The task is given the file name, the file path and the listener's
 * storage-usage text view.
 */
package com.kk.yingyu100.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import com.kk.yingyu100.view.ConfirmDialog;

	class DownloadTaskClickListener implements View.OnClickListener {

		final DownloadActivity.DownloadAdapter.PathSelectListener item;
		final ConfirmDialog dialog;
		final String fileName;
		final String filePath;

		DownloadTaskClickListener(DownloadActivity.DownloadAdapter.PathSelectListener value, ConfirmDialog dlg, String name, String path) {
			item = value;
			dialog = dlg;
			fileName = name;
			filePath = path;
		}
		@SuppressLint("NewApi")
		@Override
		public void onClick(View arg0) {
			dialog.dismiss();
			DownloadActivity.DownloadAdapter.MovePackageTask task = item.owner.new MovePackageTask(item.owner.activity, fileName, filePath, item.textSdcardUsage);
			// Use thread pool to move package.
			if (Build.VERSION.SDK_INT > 10) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				task.execute();
			}
		}
	}
