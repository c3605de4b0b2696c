/*
 * Relays the read-setting panel's save and cancel actions back to BookWordActivity. On save, the
 * chosen values are applied to the activity, stored through SettingDao, the panel is hidden, the
 * current page's cached list adapter is refreshed and three analytics events are logged. On
 * cancel, the activity's own stored fields are applied again before the panel is hidden, so the
 * activity keeps the values it already held.
 */
package com.kk.yingyu100.activity;

import com.kk.yingyu100.R;
import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.UiUtil;
import com.kk.yingyu100.view.ReadSettingView;

class BookWordReadSettingListener implements ReadSettingView.PageSettingClickListener {
    
    /**
     * Owning activity; both callbacks read and write its fields and its settingView directly.
     */
    final BookWordActivity activity;
    
    BookWordReadSettingListener(BookWordActivity a) {
        activity = a;
    }
    
    @Override
    public void onSave(int playInterval, int readCount, float readSpeed, boolean autoRead) {
        activity.applySettings(playInterval, readCount, readSpeed, autoRead);
        // save the read settings
        SettingDao.setReaderStyle(activity.getApplicationContext(), playInterval, readCount, readSpeed,
                autoRead);

        UiUtil.showShortToastRes(activity.getApplicationContext(),
                R.string.set_read_interval_success);
        activity.settingView.hide();
        
        // adapterCache may be null and the current page may have no cached adapter yet, so both
        // are checked; only the adapter for activity.currentPage is refreshed here.
        if (activity.adapterCache != null) {
            BookWordActivity.WordListAdapter adapter =
                    (BookWordActivity.WordListAdapter) activity.adapterCache.get(activity.currentPage);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        // The label sent to analytics depends on autoRead alone: false gives "America" and true
        // gives "English".
        String autoReadVoiceStr = !autoRead ? "America" : "English";
        
        Analytics.onEventWithParam(activity.getApplicationContext(), "bookword_read_setting",
                "bookword_read_setting_interval_key", String.valueOf(playInterval));
        Analytics.onEventWithParam(activity.getApplicationContext(), "bookword_read_setting",
                "bookword_read_setting_read_count_key", String.valueOf(readCount));
        Analytics.onEventWithParam(activity.getApplicationContext(), "bookword_read_setting",
                "bookword_read_setting_fayin_key", autoReadVoiceStr);
    }
    
    @Override
    public void onCancel() {
        // Passes the activity's stored fields back through applySettings, with fontScale in the
        // readSpeed argument position.
        activity.applySettings(activity.playInterval, activity.readCount, activity.fontScale,
                activity.autoRead);
        activity.settingView.hide();
    }
}
