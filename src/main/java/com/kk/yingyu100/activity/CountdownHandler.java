/*
 * Counts down the resend wait on ValidationPhoneActivity, using the activity's remainingSeconds as
 * the shared counter.
 */
package com.kk.yingyu100.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class CountdownHandler extends Handler {

    final ValidationPhoneActivity activity;

    CountdownHandler(ValidationPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.remainingSeconds <= 0) {
            // 倒计时完毕
            activity.remainingSeconds = 60;
            activity.countDownText.setVisibility(View.GONE);
            activity.resendButton.setVisibility(View.VISIBLE);
        } else {
            // 如果没有到达指定时间，继续启动倒计时
            activity.startCountDown();
            // Starting from 1, this branch continues the countdown and drops the counter to 0. The
            // next message then resets it to 60 and shows the resend button.
            activity.remainingSeconds--;
        }
    }
}
