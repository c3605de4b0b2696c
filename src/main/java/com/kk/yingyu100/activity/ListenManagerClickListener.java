/*
 * Click handler from the download adapter that opens ListenManagerActivity from the adapter's
 * activity, with no extras and no other work.
 */
package com.kk.yingyu100.activity;

import android.content.Intent;
import android.view.View;

	class ListenManagerClickListener implements View.OnClickListener {

		final DownloadActivity.DownloadAdapter owner;

		ListenManagerClickListener(DownloadActivity.DownloadAdapter l) {
			owner = l;
		}

		@Override
		public void onClick(View view) {
			Intent intent = new Intent(owner.activity, ListenManagerActivity.class);
	        owner.activity.startActivity(intent);
		}
	}
