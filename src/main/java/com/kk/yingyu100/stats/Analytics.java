/*
 * Sends app analytics to MobclickAgent, UMADplus and the hiidostatis client through one static
 * facade. Every method except init and getDeviceId does nothing when LogUtils.isDebug() is true.
 * In release builds, init must run first to start MobclickAgent with the app channel and to set up
 * the hiido client. The lifecycle methods report resume and pause to both SDKs and also log an
 * activity_resume or activity_pause event through onEvent. The WithConfig variants let an online
 * parameter decide whether hiido gets the lifecycle call.
 */
package com.kk.yingyu100.stats;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.kk.yingyu100.utils.AppConfig;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.dplus.UMADplus;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.yy.hiidostatis.defs.e.ah;

import java.util.HashMap;
import java.util.Map;

public class Analytics {

    private static final String HIIDO_SECRET = "YOUR_HIIDO_SECRET";
    /**
     * Passed as the first argument of each hiido call that takes one.
     */
    private static final long NO_ID = 0;
    public final static String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";

    public final static String HIIDO_APP_KEY = "YOUR_HIIDO_APP_KEY";

    public static void init(Application app) {
        // In debug builds this only turns off MobclickAgent's exception capture and starts neither
        // SDK.
        if (LogUtils.isDebug()) {
            MobclickAgent.setCatchUncaughtExceptions(false);
        } else {
            MobclickAgent.openActivityDurationTrack(false);
            // The same channel string goes to both MobclickAgent and the hiido client.
            String channel = AppUtils.getChannel(app);
            MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(app, UMENG_APP_KEY, channel));

            MobclickAgent.openActivityDurationTrack(false);

            // The hiido client is configured before it is initialized with the secret, channel and
            // a ZeroTimeSource.
            com.yy.hiidostatis.a.b.a_2 config = new com.yy.hiidostatis.a.b.a_2();
            config.k = false;
            com.yy.hiidostatis.a.b.a().a(config);
            com.yy.hiidostatis.a.b.a().a(app, HIIDO_SECRET, null, channel, new ZeroTimeSource());
        }
    }

    public static String getDeviceId(Context context) {
        // Debug builds return an empty string without asking the hiido client.
        if (LogUtils.isDebug()) {
            MobclickAgent.setCatchUncaughtExceptions(false);
            return "";
        } else {
            return com.yy.hiidostatis.a.b.a().d(context);
        }
    }

    public static void onResume(Activity activity) {
        if (!LogUtils.isDebug()) {
            MobclickAgent.onResume(activity);
            com.yy.hiidostatis.a.b.a().a(NO_ID, activity);
            onEvent(activity, "activity_resume");
        }
    }

    public static void onPause(Activity activity) {
        if (!LogUtils.isDebug()) {
            MobclickAgent.onPause(activity);
            com.yy.hiidostatis.a.b.a().a(activity, com.yy.hiidostatis.a.b.b_2.REPORT_ON_FUTURE_RESUME);
            onEvent(activity, "activity_pause");
        }
    }

    public static void onResumeWithConfig(Activity activity) {
        if (!LogUtils.isDebug()) {
            MobclickAgent.onResume(activity);
            // Hiido receives the resume only when this online parameter equals "on"; a missing
            // parameter counts as off, since "on".equals(null) is false.
            String umeng_system_onresume10 = OnlineConfigAgent.getInstance().getConfigParams(activity,
                    "umeng_system_onresume10");
            if ("on".equals(umeng_system_onresume10)) {

                com.yy.hiidostatis.a.b.a().a(NO_ID, activity);
            }
            onEvent(activity, "activity_resume");
        }
    }

    public static void onPauseWithConfig(Activity activity) {
        if (!LogUtils.isDebug()) {
            MobclickAgent.onPause(activity);
            String umeng_system_onpause10 = OnlineConfigAgent.getInstance().getConfigParams(activity,
                    "umeng_system_onpause10");
            if ("on".equals(umeng_system_onpause10)) {
                com.yy.hiidostatis.a.b.a().a(activity, com.yy.hiidostatis.a.b.b_2.REPORT_ON_FUTURE_RESUME);
            }
            onEvent(activity, "activity_pause");
        }
    }

    public static void onPageStart(String pageName) {
        if (!LogUtils.isDebug()) {
            MobclickAgent.onPageStart(pageName);
        }
    }

    public static void onPageEnd(String pageName) {
        if (!LogUtils.isDebug()) {
            MobclickAgent.onPageEnd(pageName);
        }
    }

    /**
     * The same event id goes to all three SDKs.
     */
    public static void onEvent(Context context, String eventId) {
        if (!LogUtils.isDebug()) {
            MobclickAgent.onEvent(context, eventId);
            UMADplus.track(context, eventId);
            com.yy.hiidostatis.a.b.a().c(NO_ID, eventId);
        }
    }

    public static void onEventWithParam(Context context, String eventId, String pmKey, String pmValue) {
        if (!LogUtils.isDebug()) {
            // Each SDK takes its own container: a String map, an Object map, and an ah for hiido.
            Map<String, String> mapValue = new HashMap<String, String>();
            mapValue.put(pmKey, pmValue);
            MobclickAgent.onEvent(context, eventId, mapValue);

            Map<String, Object> mapValue1 = new HashMap<>();
            mapValue1.put(pmKey, pmValue);
            UMADplus.track(context, eventId, mapValue1);

            ah hiidoParams = new ah();
            hiidoParams.a(pmKey, pmValue);
            com.yy.hiidostatis.a.b.a().a(NO_ID, eventId, null, hiidoParams);
        }
    }

    public static void onEventWith2Params(Context context, String eventId, String pmKey1, String pmValue1,
            String pmKey2, String pmValue2) {
        if (!LogUtils.isDebug()) {
            // With duplicate keys, each HashMap keeps only the later value.
            Map<String, String> mapValue = new HashMap<String, String>();
            mapValue.put(pmKey1, pmValue1);
            mapValue.put(pmKey2, pmValue2);
            MobclickAgent.onEvent(context, eventId, mapValue);

            Map<String, Object> mapValue1 = new HashMap<>();
            mapValue1.put(pmKey1, pmValue1);
            mapValue1.put(pmKey2, pmValue2);
            UMADplus.track(context, eventId, mapValue1);

            ah hiidoParams = new ah();
            hiidoParams.a(pmKey1, pmValue1);
            hiidoParams.a(pmKey2, pmValue2);
            com.yy.hiidostatis.a.b.a().a(NO_ID, eventId, null, hiidoParams);
        }
    }

    public static void onEventWith3Params(Context context, String eventId, String pmKey1, String pmValue1,
            String pmKey2, String pmValue2, String pmKey3, String pmValue3) {
        if (!LogUtils.isDebug()) {
            Map<String, String> mapValue = new HashMap<String, String>();
            mapValue.put(pmKey1, pmValue1);
            mapValue.put(pmKey2, pmValue2);
            mapValue.put(pmKey3, pmValue3);
            MobclickAgent.onEvent(context, eventId, mapValue);

            Map<String, Object> mapValue1 = new HashMap<>();
            mapValue1.put(pmKey1, pmValue1);
            mapValue1.put(pmKey2, pmValue2);
            mapValue1.put(pmKey3, pmValue3);
            UMADplus.track(context, eventId, mapValue1);

            ah hiidoParams = new ah();
            hiidoParams.a(pmKey1, pmValue1);
            hiidoParams.a(pmKey2, pmValue2);
            hiidoParams.a(pmKey3, pmValue3);
            com.yy.hiidostatis.a.b.a().a(NO_ID, eventId, null, hiidoParams);
        }
    }

    /**
     * Reports only to MobclickAgent and UMADplus, never to hiido, and reads AppConfig.context, so
     * that must be set.
     */
    public static void reportError(String tag, String error, String eventId, String PmKey) {
        if (!LogUtils.isDebug()) {
            String appVersion = AppConfig.versionName + "(R" + AppConfig.versionCode + ")";
            Map<String, String> map = new HashMap<String, String>();
            // Builds tag, version and error into one value; tag "Net", version "1.2(R12)" and
            // error "timeout" give "Net 1.2(R12): timeout".
            map.put(PmKey, tag + " " + appVersion + ": " + error);
            MobclickAgent.onEvent(AppConfig.context, eventId, map);

            Map<String, Object> map1 = new HashMap<>();
            map1.put(PmKey, tag + " " + appVersion + ": " + error);
            UMADplus.track(AppConfig.context, eventId, map1);
        }
    }
}
