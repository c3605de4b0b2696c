/*
 * Receives Umeng push messages on two paths. Custom messages are logged under an hourly analytics
 * bucket and, when their custom content is non-empty, handed to PushMessageHelper for display.
 * Notification messages are also bucketed by hour, but the superclass's default handling runs only
 * when pushes are enabled in SettingDao and AppUtils reports that the current time is outside
 * quiet time.
 */
package com.kk.yingyu100.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppUtils;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.util.Calendar;

/**
 * 处理来自Umeng推送的自定义推送消息
 *
 */
public class PushMessageHandler extends UmengMessageHandler {

    @Override
    public void dealWithCustomMessage(Context context, UMessage msg) {
        super.dealWithCustomMessage(context, msg);

        PushRecorder.recordPushTime(context, "umeng_push_custom_arrive");
        Log.i(PushRecorder.TAG, "dealWithCustomMessage "
                + " Content: " + msg.custom);

        if (!TextUtils.isEmpty(msg.custom)){
            PushMessageHelper.showUmengMessage(context, msg.custom);
        }
    }

    @Override
    public void dealWithNotificationMessage(Context context, UMessage msg) {
        Log.i(PushRecorder.TAG, "dealWithNotificationMessage");

        recordTime(context, "umeng_push_notification_time");

        final boolean isPushMsg = SettingDao.isPush(context);
        final boolean isIn = AppUtils.isInQuietTime();

        // Both checks must pass; otherwise super is never called and the notification is dropped
        // without being shown.
        if (isPushMsg && !isIn){
            super.dealWithNotificationMessage(context, msg);
        }

    }

    /**
     * 按小时统计通知到达时间
     */
    private void recordTime(final Context context, final String eventId) {

        Calendar cal = Calendar.getInstance();

        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, hence the plus one.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        String statsHour = String.format("%d-%d-%d %d:00:00", year,
                month, day, hour);

        Analytics.onEventWithParam(context,eventId,"push_time_key",statsHour);

    }

}
