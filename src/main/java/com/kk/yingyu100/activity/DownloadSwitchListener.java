/*
 * Saves the auto-download switch state as a setting each time it changes. When the switch is
 * turned on, it also calls the adapter's resetDailyTime; turning it off only saves the setting.
 */
package com.kk.yingyu100.activity;

import android.widget.CompoundButton;

import com.kk.yingyu100.provider.SettingDao;

	class DownloadSwitchListener implements CompoundButton.OnCheckedChangeListener {

		final DownloadActivity.DownloadAdapter owner;

		DownloadSwitchListener(DownloadActivity.DownloadAdapter l) {
			owner = l;
		}

		@Override
		public void onCheckedChanged(CompoundButton view, boolean isChecked) {
			view.setChecked(isChecked);
			SettingDao.setAutoDownload(owner.activity, isChecked);
			if(isChecked) {
				owner.resetDailyTime();
			}
		}
	}
