/*
 * Broadcast receiver held by the page activity that listens for the close-system-dialogs
 * broadcast. When the reason extra equals homeKeyValue and a player exists, it pauses playback for
 * background.
 */
package com.kk.yingyu100.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

class HomeKeyReceiver extends BroadcastReceiver {
    final PageActivity activity;
    String reasonKey = "reason";
    String homeKeyValue = "homekey";
    String recentAppsValue = "recentapps";

    HomeKeyReceiver(PageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra(reasonKey);
            // TextUtils.equals accepts a null reason, so a broadcast without the extra matches
            // neither branch and does nothing.
            if (TextUtils.equals(reason, homeKeyValue)) {
                if (activity.player != null) {
                    activity.player.pauseForBackground();
                }
            } else if (TextUtils.equals(reason, recentAppsValue)) {
            }
        }
    }
}
