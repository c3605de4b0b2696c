/*
 * An activity with no layout of its own. onCreate notifies the push agent that the app has
 * started, and onResume logs analytics and then calls onBackPressed at once, so the page closes as
 * soon as it is shown. Exceptions from the push agent or from the back call are caught and
 * ignored.
 */
package com.kk.yingyu100.activity;

import android.app.Activity;
import android.os.Bundle;

import com.kk.yingyu100.stats.Analytics;
import com.umeng.message.PushAgent;

public class SystemSettingActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            PushAgent.getInstance(this).onAppStart();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Analytics.onEvent(this, "system_setting_resume");
        Analytics.onPageStart(getClass().getName());
        Analytics.onResumeWithConfig(this);

        try {
            SystemSettingActivity.this.onBackPressed();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPageEnd(getClass().getName());
        Analytics.onPauseWithConfig(this);
    }
}
