/*
 * Lets the user switch push subscription, notification sound and notification vibration on or off.
 * The three toggles start from the values stored in SettingDao. Each click writes the new state
 * back to SettingDao. For sound and vibration it also sets the PushAgent instance, while
 * subscription registers or unregisters the MiPush client.
 */
package com.kk.yingyu100.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import com.kk.yingyu100.R;
import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.UiUtil;
import com.umeng.message.PushAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

public class SettingPushActivity extends BaseActivity implements View.OnClickListener {
    private Button closeButton;

    private ToggleButton subscribeToggle;
    private ToggleButton pushVoiceToggle;
    private ToggleButton pushVibrateToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In day mode the normal layout is used; otherwise the night layout is. Both
        // layouts must contain the three toggles and the close button.
        if (UiUtil.isDayMode(this)) {
            setContentView(R.layout.activity_setting_push);
        } else {
            setContentView(R.layout.activity_setting_push_night);
        }

        closeButton = (Button) this.findViewById(R.id.setting_close_button_id);
        subscribeToggle = (ToggleButton) this.findViewById(R.id.setting_subscribe_togglebutton_id);
        pushVoiceToggle = (ToggleButton) this.findViewById(R.id.setting_push_voice_togglebutton_id);
        pushVibrateToggle = (ToggleButton) this.findViewById(R.id
                .setting_push_vibrate_togglebutton_id);

        closeButton.setOnClickListener(this);
        subscribeToggle.setOnClickListener(this);
        pushVoiceToggle.setOnClickListener(this);
        pushVibrateToggle.setOnClickListener(this);
        // setChecked does not trigger the OnClickListener, so filling the toggles from stored
        // settings here writes nothing back.
        subscribeToggle.setChecked(SettingDao.isPush(this));
        pushVoiceToggle.setChecked(SettingDao.isPushVoice(this));
        pushVibrateToggle.setChecked(SettingDao.isPushVibrate(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onEvent(this, "setting_push_resume");
    }
    @Override
    public void onClick(View view) {
        if(view.equals(closeButton)) {
            finish();
        } else if(view.equals(subscribeToggle)){
            // As in any ToggleButton click callback, the checked state has already flipped, so
            // this is the value the user just chose.
            boolean isChecked = subscribeToggle.isChecked();
            SettingDao.setPush(this, isChecked);
            // Registration happens only when subscribing on a device AppUtils reports as Xiaomi.
            // In every other case, including switching on from another device, unregisterPush is
            // called.
            if (isChecked && AppUtils.isXiaomiDevice()) {
                MiPushClient.registerPush(this,
                        "YOUR_MIPUSH_APP_ID",
                        "YOUR_MIPUSH_APP_KEY");
            } else {
                MiPushClient.unregisterPush(this);
            }

        } else if(view.equals(pushVoiceToggle)){
            boolean isChecked = pushVoiceToggle.isChecked();
            if(isChecked) {
                // PushAgent receives 1 when the toggle is on and 2 when it is off. The vibrate
                // branch below uses the same mapping.
                PushAgent.getInstance(this).setNotificationPlaySound(1);
            } else {
                PushAgent.getInstance(this).setNotificationPlaySound(2);
            }
            SettingDao.setPushVoice(this, isChecked);
        } else if(view.equals(pushVibrateToggle)){
            boolean isChecked = pushVibrateToggle.isChecked();
            if(isChecked) {
                PushAgent.getInstance(this).setNotificationPlayVibrate(1);
            } else {
                PushAgent.getInstance(this).setNotificationPlayVibrate(2);
            }
            SettingDao.setPushVibrate(this, isChecked);
        }
    }

}
