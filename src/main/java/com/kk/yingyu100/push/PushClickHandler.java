/*
 * Handles a tap on a Umeng push notification. It logs the open under an hourly analytics bucket.
 * Then, only when the message carries non-empty custom content, it passes that content to
 * PushMessageHelper to start an activity.
 */
package com.kk.yingyu100.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

/**
 * 处理来自Umeng推送的通知栏点击收到的自定义内容Json
 */
public class PushClickHandler extends UmengNotificationClickHandler {

    @Override
    public void dealWithCustomAction(Context context, UMessage msg) {
        super.dealWithCustomAction(context, msg);

        PushRecorder.recordPushTime(context, "umeng_push_notification_open");

        Log.i(PushRecorder.TAG, "dealWithCustomAction: " + msg.message_id
                + "  Content: " + msg.custom);
        if (!TextUtils.isEmpty(msg.custom)){
            PushMessageHelper.startActivityFromMessage(context, msg.custom);
        }
    }
}
