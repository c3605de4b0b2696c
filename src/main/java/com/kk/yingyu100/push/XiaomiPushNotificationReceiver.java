/*
 * Handles taps and dismissals of notifications built by
 * PushMessageHelper.prepareXiaomiNotification, using its own actions and record keys. Every
 * broadcast records a time first. An open action then records a second key and launches the
 * activity named by PARAM_CLASS in this package with all extras; a cancel action only records a
 * third key.
 */
package com.kk.yingyu100.push;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.kk.yingyu100.stats.Analytics;

public class XiaomiPushNotificationReceiver extends BroadcastReceiver {

    public static final String ACTION_OPEN = "com.kk.yingyu100.push.action_xiaomi_notification_open";
    public static final String ACTION_CANCEL = "com.kk.yingyu100.push.action_xiaomi_notification_cancel";
    public static final String PARAM_CLASS = "param_class";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        Log.i("PushTag", "Action: " + intent.getAction());

        PushRecorder.recordPushTime(context, "xiaomi_push_pass_through_time");

        if (action.equals(ACTION_OPEN)) {
            PushRecorder.recordPushTime(context, "xiaomi_push_pass_through_open");
            final String className = intent.getStringExtra(PARAM_CLASS);
            final Bundle params = intent.getExtras();

            final Intent i = new Intent();
            // All incoming extras, PARAM_CLASS included, are forwarded to the launched activity.
            i.setClassName(context, className);
            i.putExtras(params);
            // Needed to start an activity from a receiver context, which is not an activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(i);
            } catch (ActivityNotFoundException e) {
                StackTraceElement[] stackTrace = new Throwable().getStackTrace();
                StackTraceElement currMethod = stackTrace[0];
                String stringSource = currMethod.getFileName() + ":" + currMethod.getLineNumber();
                Analytics.reportError(stringSource, e.toString(),
                        "error_report_other", "error_report_other_push");
            }
        } else if (action.equals(ACTION_CANCEL)) {
            PushRecorder.recordPushTime(context, "xiaomi_push_pass_through_cannel");
        }
    }
}
