/*
 * Receives callbacks from the mipush SDK and hands payloads to PushMessageHelper. A pass-through
 * message with non-empty content goes through showXiaomiMessage, which filters it and may post
 * this app's own notification. A tapped SDK notification goes straight to startActivityFromMessage
 * with no filtering. Arrival of an SDK notification is only recorded and logged, and command and
 * registration results are only logged. Each handler calls the superclass first.
 */
package com.kk.yingyu100.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class XiaomiMessageReceiver extends PushMessageReceiver {

    /**
     * 透传消息,接收来自服务器的消息
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        super.onReceivePassThroughMessage(context, message);

        // Recorded before the content is checked, so empty messages still count as arrivals.
        PushRecorder.recordPushTime(context, "xiaomi_push_pass_through_arrive");

        Log.i("PushTag", "onReceivePassThroughMessage: " +
                message.getMessageId() + "  Content: " + message.getContent());

        final String messageContent = message.getContent();
        if (!TextUtils.isEmpty(messageContent)) {
            PushMessageHelper.showXiaomiMessage(context, messageContent);
        }
    }

    /**
     * 当用户点击一条通知时,打开应用
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);

        PushRecorder.recordPushTime(context, "xiaomi_push_notification_open");

        Log.i("PushTag", "onNotificationMessageClicked: " +
                message.getMessageId() + "  Content: " + message.getContent());

        final String messageContent = message.getContent();
        if (!TextUtils.isEmpty(messageContent)) {
            // Unlike pass-through messages, a tapped notification is not checked against message
            // id, channel or version before the launch.
            PushMessageHelper.startActivityFromMessage(context, messageContent);
        }
    }

    /**
     * 用户收到一条通知
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);

        PushRecorder.recordPushTime(context, "xiaomi_push_notification_time");

        Log.i("PushTag", "onNotificationMessageArrived: " + message.getMessageId());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        super.onCommandResult(context, message);

        Log.i("PushTag", "onCommandResult: " +
                message.getCommand() + "  Result: " + message.getResultCode());
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        super.onReceiveRegisterResult(context, message);

        Log.i("PushTag", "onReceiveRegisterResult: " +
                message.getCommand() + "  Result: " + message.getResultCode());
    }
}
