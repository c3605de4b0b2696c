/*
 * Receives save and cancel from the page activity's reading-settings panel. onSave applies the
 * interval, read count and speed to the activity, stores them, hides the panel, passes them to an
 * existing player and logs each value. onCancel reapplies the activity's readingMode, voiceType
 * and voiceSpeed and hides the panel, without storing anything.
 */
package com.kk.yingyu100.activity;

import com.kk.yingyu100.R;
import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.UiUtil;
import com.kk.yingyu100.view.ReadSettingView;

class ReadSettingChangeListener implements ReadSettingView.PageSettingClickListener {
    final PageActivity activity;

    ReadSettingChangeListener(PageActivity activity) {
        this.activity = activity;
    }

    /**
     * The three values reach applyReadSettings, SettingDao.setReaderSize and setRepeatConfig in
     * the same order: interval, read count, speed.
     */
    @Override
    public void onSave(int intervalProgress, int readCountProgress, float speedProgress,
            boolean isLianDu) {
        // 更新UI
        activity.applyReadSettings(intervalProgress, readCountProgress, speedProgress);
        // 更新保存的值
        SettingDao.setReaderSize(activity.getApplicationContext(), intervalProgress,
                readCountProgress, speedProgress);
        // Toast出提示
        UiUtil.showShortToastRes(activity.getApplicationContext(), R.string.set_read_interval_success);
        // 取消设置界面显示
        activity.readSettingView.hide();
        // 更新播放器设置
        if (activity.player != null) {
            // Without a player this step is skipped; the values are still stored, so they can be
            // read again later.
            activity.player.setRepeatConfig(intervalProgress, readCountProgress, speedProgress);
        }
        // 统计相关参数
        Analytics.onEventWithParam(activity.getApplicationContext(),
                "page_read_setting", "page_read_setting_interval_key",
                String.valueOf(intervalProgress));
        // Each value is sent as a separate event under the same event id "page_read_setting", with
        // its own key. The value is converted with String.valueOf.
        Analytics.onEventWithParam(activity.getApplicationContext(),
                "page_read_setting", "page_read_setting_read_count_key",
                String.valueOf(readCountProgress));
        // Speed is a float, so String.valueOf gives a decimal form, for example 1.0f is logged as
        // "1.0".
        Analytics.onEventWithParam(activity.getApplicationContext(),
                "page_read_setting", "page_read_setting_speed_key",
                String.valueOf(speedProgress));
    }

    /**
     * Cancel only touches the UI, so stored settings stay as last saved.
     */
    @Override
    public void onCancel() {
        // 恢复原来的设置
        activity.applyReadSettings(activity.readingMode, activity.voiceType, activity.voiceSpeed);
        activity.readSettingView.hide();
    }
}
