/*
 * Feeds push payloads to the Umeng message handler and to the Xiaomi receivers, then checks the
 * notifications posted and the activities opened from their taps. The message helper builds the
 * app's JSON payload with a message id, a target activity, a channel list and version bounds. The
 * umeng helper wraps that payload in a UMessage of a given display type. Notifications are read
 * from the shadow NotificationManager, where these payload messages appear under id 1000. Before
 * each test, the main looper is idled so startup has registered the handlers first.
 */
package com.kk.yingyu100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.push.UMengPushNotificationReceiver;
import com.kk.yingyu100.push.XiaomiMessageReceiver;
import com.kk.yingyu100.push.XiaomiPushNotificationReceiver;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** Push messages handed to the push SDK stand-ins as the SDKs deliver them, once the app has started its push. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;
    private NotificationManager manager;
    private ShadowNotificationManager notifications;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // heavy work sets the push handlers
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
    }

    /**
     * VLess is fixed at 259 and VMore varies per test; the channel string may list several
     * channels, separated by commas.
     */
    private static String message(String id, String channel, String vMore) throws Exception {
        return new JSONObject().put("MessageId", id).put("Activity", "com.kk.yingyu100.activity.SettingActivity")
                .put("Title", "新课本").put("Content", "人教版已上线").put("Channel", channel)
                .put("VLess", "259").put("VMore", vMore).put("from", "push").toString();
    }

    private void umeng(String displayType, String custom) throws Exception {
        JSONObject body = new JSONObject().put("title", "通知").put("text", "内容").put("custom", custom)
                .put("after_open", "go_custom");
        // The message id is "u" plus the length of the custom string, so, for example, "{}" always
        // gives "u2".
        UMessage msg = new UMessage(new JSONObject().put("msg_id", "u" + custom.length()).put("display_type", displayType)
                .put("body", body));
        PushAgent.getInstance(app).getMessageHandler().handleMessage(app, msg);
    }

    @Test
    public void umengMessageBecomesNotificationWithinItsRulesAndOpensItsActivity() throws Exception {
        // A payload with a matching channel and VMore 300 is shown as notification 1000 with the
        // payload's title.
        umeng("custom", message("m1", "huawei, official", "300"));
        Notification n = notifications.getNotification(1000);
        assertEquals("新课本", n.extras.getString(Notification.EXTRA_TITLE));

        // Replays the tap by handing the notification's saved intent to the receiver, which must
        // start the payload's activity with from set to push.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        new UMengPushNotificationReceiver().onReceive(app, tap);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.kk.yingyu100.activity.SettingActivity", opened.getComponent().getClassName());
        assertEquals("push", opened.getStringExtra("from"));

        // Cleared first, so the count below only reflects the three rejected messages.
        manager.cancelAll();
        umeng("custom", message("m1", "official", "300")); // seen before
        umeng("custom", message("m2", "huawei", "300")); // other channel
        // VMore 258 is below the fixed VLess of 259, so this message is dropped.
        umeng("custom", message("m3", "official", "258")); // only up to version 258
        assertEquals(0, notifications.size());
    }

    @Test
    public void umengNotificationIsShownOnlyWithPushOnAndOutsideQuietTime() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        try {
            SettingDao.setPush(app, true);
            // Sets the local hour to 23, inside quiet time, so even with push on nothing is shown;
            // noon is then used for the on/off cases.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (23 - utcHour >= 0 ? "+" : "") + (23 - utcHour)));
            umeng("notification", "{}");
            assertEquals(0, notifications.size());
            TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (12 - utcHour >= 0 ? "+" : "") + (12 - utcHour)));
            SettingDao.setPush(app, false);
            umeng("notification", "{}");
            assertEquals(0, notifications.size());
            SettingDao.setPush(app, true);
            umeng("notification", "{}");
            // Only the last message, with push on and outside quiet time, yields a notification.
            assertEquals(1, notifications.size());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void xiaomiPassThroughBecomesNotificationAndClickedOneOpensActivity() throws Exception {
        MiPushMessage msg = new MiPushMessage();
        msg.setContent(message("x1", "", "300"));
        // Delivered the way the Xiaomi SDK does, as an intent carrying the MiPushMessage under
        // key_message.
        Intent delivered = new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("key_message", msg);
        new XiaomiMessageReceiver().onReceive(app, delivered);
        Notification n = notifications.getNotification(1000);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // The tap goes back to the app's own receiver through its ACTION_OPEN action rather than
        // straight to an activity.
        assertEquals(XiaomiPushNotificationReceiver.ACTION_OPEN, tap.getAction());
        new XiaomiPushNotificationReceiver().onReceive(app, tap);
        assertEquals("com.kk.yingyu100.activity.SettingActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A message marked as already notified makes the receiver open the activity directly,
        // exactly once, with from set to push.
        msg.setNotified(true);
        new XiaomiMessageReceiver().onReceive(app, delivered.putExtra("key_message", msg));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("push", opened.getStringExtra("from"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
