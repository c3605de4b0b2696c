/*
 * Turns a JSON push payload into either a system notification or a direct activity launch.
 * showUmengMessage and showXiaomiMessage share one path: parseMessage splits the JSON into known
 * fields plus a Bundle of leftover keys, and isMessageEligible filters by message id, channel and
 * version code. A per-source helper then wraps the target activity in broadcast PendingIntents for
 * its receiver, and postNotification shows it. startActivityFromMessage skips filtering and
 * notification and opens the named activity at once, with the other keys as extras. ValueHolder
 * objects serve as out-parameters so one parse call can fill many values.
 */
package com.kk.yingyu100.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.common.util.pkg.PackageHasher;
import com.kk.yingyu100.R;
import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.ValueHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageHelper {

    /**
     * Fixed id, so each new notification posted here replaces one still showing.
     */
    private static final int NOTIFICATION_ID = 1000;

    /**
     * Payload keys. The first four are matched ignoring case. Channel and the three version keys
     * must match case exactly, otherwise they fall through into the extras bundle.
     */
    private static final String KEY_MESSAGE_ID = "MessageId";
    private static final String KEY_ACTIVITY = "Activity";
    private static final String KEY_TITLE = "Title";
    private static final String KEY_CONTENT = "Content";
    private static final String KEY_CHANNEL = "Channel";
    private static final String KEY_VERSION_EQUAL = "VEqual";
    private static final String KEY_VERSION_MORE = "VMore";
    private static final String KEY_VERSION_LESS = "VLess";

    /**
     * Parse, filter, then notify through UMengPushNotificationReceiver. A payload that fails
     * parsing or the filter is dropped without any notice to the caller.
     */
    public static void showUmengMessage(final Context context, final String rawMessage) {
        ValueHolder<String> messageId = new ValueHolder<String>(null);
        ValueHolder<String> activity = new ValueHolder<String>(null);
        ValueHolder<String> title = new ValueHolder<String>(null);
        ValueHolder<String> content = new ValueHolder<String>(null);
        ValueHolder<String> channel = new ValueHolder<String>(null);
        ValueHolder<String> VEqual = new ValueHolder<String>(null);
        ValueHolder<String> VMore = new ValueHolder<String>(null);
        ValueHolder<String> VLess = new ValueHolder<String>(null);
        ValueHolder<Bundle> params = new ValueHolder<Bundle>(new Bundle());

        boolean parsed = parseMessage(rawMessage, messageId, activity, title, content, channel,
                VEqual, VMore, VLess, params);
        if (parsed) {
            boolean eligible = isMessageEligible(
                    context, messageId.value, channel.value, VEqual.value, VMore.value,VLess.value);
            if (eligible) {
                postUmengNotification(context, title.value, content.value, activity.value, params.value);
            }
        }
    }

    /**
     * Same pipeline as showUmengMessage, but taps and dismissals are routed to
     * XiaomiPushNotificationReceiver.
     */
    public static void showXiaomiMessage(final Context context, final String rawMessage) {
        ValueHolder<String> messageId = new ValueHolder<String>(null);
        ValueHolder<String> activity = new ValueHolder<String>(null);
        ValueHolder<String> title = new ValueHolder<String>(null);
        ValueHolder<String> content = new ValueHolder<String>(null);
        ValueHolder<String> channel = new ValueHolder<String>(null);
        ValueHolder<String> VEqual = new ValueHolder<String>(null);
        ValueHolder<String> VMore = new ValueHolder<String>(null);
        ValueHolder<String> VLess = new ValueHolder<String>(null);
        ValueHolder<Bundle> params = new ValueHolder<Bundle>(new Bundle());
        boolean parsed = parseMessage(rawMessage, messageId, activity, title, content, channel,
                VEqual, VMore, VLess, params);
        if (parsed) {
            boolean eligible = isMessageEligible(
                    context, messageId.value, channel.value, VEqual.value, VMore.value,VLess.value);
            if (eligible) {
                prepareXiaomiNotification(context, title.value, content.value, activity.value, params.value);
            }
        }
    }

    /**
     * Launches the activity named by the Activity key as a class in this app's own package, with
     * every other key copied as a string extra. Nothing happens when parsing fails or no activity
     * is named.
     */
    public static void startActivityFromMessage(final Context context, final String rawMessage) {
        ValueHolder<String> activity = new ValueHolder<String>(null);
        ValueHolder<Intent> extras = new ValueHolder<Intent>(new Intent());
        boolean parsed = parseActivityMessage(rawMessage, activity, extras);
        if (parsed && !TextUtils.isEmpty(activity.value)) {
            // Copies the extras gathered during parsing into the launch intent.
            final Intent i = new Intent(extras.value);
            i.setComponent(new ComponentName(context.getPackageName(), activity.value));
            // The context here need not be an activity, and starting an activity from such a
            // context requires a new task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    /**
     * Fills each holder from its matching key and puts every other key into the params bundle as a
     * string, all values read through getString. Returns false, after reporting to Analytics, when
     * the text is not a JSON object or a value cannot be read. Holders filled before the failure
     * keep their values.
     */
    private static boolean parseMessage(String message, ValueHolder<String> messageId,
                                        ValueHolder<String> activity, ValueHolder<String> title,
                                        ValueHolder<String> content, ValueHolder<String> channel,
                                        ValueHolder<String> versionEqual,
                                        ValueHolder<String> versionMore,
                                        ValueHolder<String> versionLess,
                                        ValueHolder<Bundle> params) {
        boolean result;
        try {
            JSONObject json = new JSONObject(message);
            JSONArray keys = json.names();
            for (int i = 0; i < keys.length(); i++) {
                String key = keys.getString(i);
                String v = json.getString(key);
                if (key.equalsIgnoreCase(KEY_MESSAGE_ID)) {
                    messageId.value = v;
                } else if (key.equalsIgnoreCase(KEY_ACTIVITY)) {
                    activity.value = v;
                } else if (key.equalsIgnoreCase(KEY_TITLE)) {
                    title.value = v;
                } else if (key.equalsIgnoreCase(KEY_CONTENT)) {
                    content.value = v;
                } else if (key.equals(KEY_CHANNEL)) {
                    channel.value = v;
                } else if (key.equals(KEY_VERSION_EQUAL)) {
                    versionEqual.value = v;
                } else if (key.equals(KEY_VERSION_MORE)) {
                    versionMore.value = v;
                }  else if (key.equals(KEY_VERSION_LESS)) {
                    versionLess.value = v;
                } else {
                    params.value.putString(key, v);
                }
            }

            result = true;
        } catch (JSONException e) {
            StackTraceElement[] stackTrace = new Throwable().getStackTrace();
            StackTraceElement currMethod = stackTrace[0];
            String stringSource = currMethod.getFileName() + ":" + currMethod.getLineNumber();
            Analytics.reportError(stringSource, e.toString(),
                    "error_report_other", "error_report_other_push");
            result = false;
        }
        return result;
    }

    /**
     * Reduced parse for click handling. Only Activity is singled out, ignoring case, and every
     * other key becomes a string extra on the holder's intent.
     */
    private static boolean parseActivityMessage(String message, ValueHolder<String> activity, ValueHolder<Intent> extras) {
        boolean result;
        try {
            JSONObject json = new JSONObject(message);
            JSONArray keys = json.names();
            for (int i = 0; i < keys.length(); i++) {
                String key = keys.getString(i);
                String v = json.getString(key);
                if (key.equalsIgnoreCase(KEY_ACTIVITY)) {
                    activity.value = v;
                } else {
                    extras.value.putExtra(key, v);
                }
            }

            result = true;
        } catch (JSONException e) {
            StackTraceElement[] stackTrace = new Throwable().getStackTrace();
            StackTraceElement currMethod = stackTrace[0];
            String stringSource = currMethod.getFileName() + ":" + currMethod.getLineNumber();
            Analytics.reportError(stringSource, e.toString(),
                    "error_report_other", "error_report_other_push");
            result = false;
        }
        return result;
    }

    /**
     * Each check runs only if the previous one passed. First, PushRecorder.recordPushOnce must
     * return false for this id. Then, if Channel is set, the app channel must equal one of its
     * comma-separated entries. Then, against the installed version code: VEqual, if set, must list
     * it; VMore, if set, must be at least it; VLess, if set, must be at most it. Missing fields
     * skip their check, and unparseable numbers fail it. Example: version 30 with VMore 35 and
     * VLess 20 passes, since 30 <= 35 and 30 >= 20.
     */
    private static boolean isMessageEligible(final Context context,
                                             final String messageId, final String channel,
                                             final String versionEqual,
                                             final String VersionMore,
                                             final String versionLess) {

        // Called before the channel and version checks, so it runs for every parsed message,
        // including ones those checks later reject.
        boolean pass = !PushRecorder.recordPushOnce(context, messageId);

        /*
         * Compare channel
         */
        if (pass) {
            if (!TextUtils.isEmpty(channel)) {
                String appChannel = AppUtils.getChannel(context);
                // Entries are trimmed before comparison, so "a, b" matches channel b.
                String[] channelArray = channel.split(",");
                pass = containsToken(appChannel, channelArray);
            }
        }

        /*
         * Compare version
         */
        if (pass) {
            // Read once and shared by all three version checks.
            final int appVersion = PackageHasher.getVersionCode(context,context.getPackageName());

            if (!TextUtils.isEmpty(versionEqual)) {
                String[] versionArray = versionEqual.split(",");
                pass = matchesVersion(appVersion, versionArray);
            }

            if (pass) {
                if (!TextUtils.isEmpty(VersionMore)) {
                    try {
                        int vMore = Integer.parseInt(VersionMore.trim());
                        pass = appVersion <= vMore;
                    } catch (NumberFormatException e) {
                        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
                        StackTraceElement currMethod = stackTrace[0];
                        String stringSource = currMethod.getFileName() + ":" + currMethod.getLineNumber();
                        Analytics.reportError(stringSource, e.toString(),
                                "error_report_other", "error_report_other_push");
                        pass = false;
                    }
                }

                if (pass) {
                    if (!TextUtils.isEmpty(versionLess)) {
                        try {
                            int vLess = Integer.parseInt(versionLess.trim());
                            pass = appVersion >= vLess;
                        } catch (NumberFormatException e) {
                            StackTraceElement[] stackTrace = new Throwable().getStackTrace();
                            StackTraceElement currMethod = stackTrace[0];
                            String stringSource = currMethod.getFileName() + ":" + currMethod.getLineNumber();
                            Analytics.reportError(stringSource, e.toString(),
                                    "error_report_other", "error_report_other_push");
                            pass = false;
                        }
                    }
                }
            }
        }

        return pass;
    }

    /**
     * True when any trimmed entry equals token exactly, case included; an empty array gives false.
     */
    private static boolean containsToken(final String token, final String[] tokens) {
        boolean contained = false;
        for (String s : tokens) {
            contained = (token.equals(s.trim()));
            if (contained) {
                break;
            }
        }
        return contained;
    }

    /**
     * True when some trimmed entry parses to version. A non-numeric entry is reported and ends the
     * scan, so later entries are not tried: with version 30, "30,x" passes but "x,30" fails.
     */
    private static boolean matchesVersion(final int version, final String[] tokens) {
        boolean contained = false;
        for (String s : tokens) {
            try {
                int need = Integer.parseInt(s.trim());
                contained = (version == need);
                if (contained) {
                    break;
                }
            } catch (NumberFormatException e) {
                StackTraceElement[] stackTrace = new Throwable().getStackTrace();
                StackTraceElement currMethod = stackTrace[0];
                String stringSource = currMethod.getFileName() + ":" + currMethod.getLineNumber();
                Analytics.reportError(stringSource, e.toString(),
                        "error_report_other", "error_report_other_push");
                break;
            }
        }
        return contained;
    }

    /**
     * Shows nothing unless title, content and activity are all non-empty. The tap intent carries
     * the activity class name under PARAM_CLASS plus all leftover payload keys; the dismiss intent
     * carries only the cancel action.
     */
    private static void postUmengNotification(final Context context, final String title, final String content,
                                              final String activity, final Bundle extras) {
        if (TextUtils.isEmpty(title)
                || TextUtils.isEmpty(content)
                || TextUtils.isEmpty(activity)) {
            return;
        }

        Intent intentCustom = new Intent(context, UMengPushNotificationReceiver.class);
        intentCustom.setAction(UMengPushNotificationReceiver.ACTION_OPEN);
        intentCustom.putExtra(UMengPushNotificationReceiver.PARAM_CLASS, activity);
        // Added after PARAM_CLASS, so a payload key with the same name replaces the class name.
        intentCustom.putExtras(extras);
        // Both PendingIntents use request code 0 and are kept apart by their actions.
        // FLAG_UPDATE_CURRENT makes a later post replace the extras held by an earlier open
        // intent.
        PendingIntent pendingIntentCustom
                = PendingIntent.getBroadcast(context, 0, intentCustom, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intentDeleteCustom = new Intent(context, UMengPushNotificationReceiver.class);
        intentDeleteCustom.setAction(UMengPushNotificationReceiver.ACTION_CANCEL);
        PendingIntent pendingIntentDeleteCustom
                = PendingIntent.getBroadcast(context, 0, intentDeleteCustom, PendingIntent.FLAG_UPDATE_CURRENT);

        postNotification(context, title, content, pendingIntentCustom, pendingIntentDeleteCustom);
    }

    /**
     * Mirror of postUmengNotification aimed at XiaomiPushNotificationReceiver and its actions,
     * with the same non-empty checks and the same order of extras.
     */
    private static void prepareXiaomiNotification(final Context context, final String title, final String content,
                                                  final String activity, final Bundle extras) {
        if (TextUtils.isEmpty(title)
                || TextUtils.isEmpty(content)
                || TextUtils.isEmpty(activity)) {
            return;
        }

        Intent intentCustom = new Intent(context, XiaomiPushNotificationReceiver.class);
        intentCustom.setAction(XiaomiPushNotificationReceiver.ACTION_OPEN);
        intentCustom.putExtra(XiaomiPushNotificationReceiver.PARAM_CLASS, activity);
        intentCustom.putExtras(extras);
        PendingIntent pendingIntentCustom
                = PendingIntent.getBroadcast(context, 0, intentCustom, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intentDeleteCustom = new Intent(context, XiaomiPushNotificationReceiver.class);
        intentDeleteCustom.setAction(XiaomiPushNotificationReceiver.ACTION_CANCEL);
        PendingIntent pendingIntentDeleteCustom
                = PendingIntent.getBroadcast(context, 0, intentDeleteCustom, PendingIntent.FLAG_UPDATE_CURRENT);

        postNotification(context, title, content, pendingIntentCustom, pendingIntentDeleteCustom);
    }

    /**
     * Lights are always on; sound and vibration are added only when the SettingDao settings enable
     * them. Auto-cancel removes the notification once tapped, and the delete intent fires when the
     * user dismisses it.
     */
    private static void postNotification(final Context context, final String title, final String content,
                                           final PendingIntent pendingIntent, final PendingIntent pendingIntentDelete) {

        int defaults = Notification.DEFAULT_LIGHTS;
        if (SettingDao.isPushVoice(context)) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (SettingDao.isPushVibrate(context)) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(pendingIntent);
        builder.setDeleteIntent(pendingIntentDelete);
        builder.setDefaults(defaults);
        Notification notification = builder.build();
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NOTIFICATION_ID, notification);
    }
}
