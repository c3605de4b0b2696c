/*
 * Runs app work outside any activity. onCreate sets up daily-active tracking, the download and
 * self-restart receivers and APK download registration, then refreshes Umeng online config. It
 * then runs two once-per-day batches: a local one (settings screen, signature, book info, channel
 * and CPU reports) and an online one (user info refresh, only while connected). Each batch stores
 * its last run in its own preferences file under the key time. onDestroy removes the registrations
 * made in onCreate.
 */
package com.kk.yingyu100.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.kk.yingyu100.activity.SystemSettingActivity;
import com.kk.yingyu100.imagecache.VolleyQueues;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.NetworkUtil;
import com.kk.yingyu100.utils.StringUtil;
import com.kk.yingyu100.utils.net.BookInfoRequest;
import com.kk.yingyu100.utils.net.login.LoginThirdPartyRequest;
import com.kk.yingyu100.utils.net.login.ThirdPartyLoginRet;
import com.kk.yingyu100.utils.net.login.UserManager;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.Calendar;
import java.util.Date;

/**
 * 负责游离在Activity之外的工作
 *
 */

public class WorkService extends Service {

    /**
     * Created in onCreate and stopped in onDestroy, so onDestroy relies on onCreate having run.
     */
    private DailyActiveTracker tracker;
    private final String userInfoPath = "/api/profile/userInfo.do";
    private final String statusKey = "status";
    /**
     * Parameter key for the bbs_login_error event, sent when a token is too long.
     */
    private final String sessionKey = "session_2";

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null offers no binding interface.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        tracker = new DailyActiveTracker(this);
        tracker.start();
        // Called on every creation; DailyActiveTracker itself limits the event to once per day.
        tracker.trackDailyActive();

        ReceiverManager.registerReceiver6(this);

        //自启动管理
        SelfRestartManager.start(this);

        //apk 更新下载管理
        ApkDownloader.register(this);

        // Refreshed before the daily checks, one of which reads the umeng_system_setting10
        // parameter.
        OnlineConfigAgent.getInstance().updateOnlineConfig(this);

        checkDailyThings();
        checkOnlineThings();

        //上报
        reportNetworkType();

        startForegroundCompat();

        // Runs AppUtils launch tasks on every creation, after all other setup.
        checkLaunchTasks();

    }


    @Override
    public void onDestroy() {
        tracker.stop();
        ReceiverManager.unregisterReceiver6(this);
        SelfRestartManager.stop();

        ApkDownloader.unregister(this);
        super.onDestroy();
    }


    //检测每日要做的事情,如果安装打上记号
    private void checkDailyThings() {
        SharedPreferences sp = getSharedPreferences("daily_things", MODE_PRIVATE);
        long time = sp.getLong("time", 0);
        // Zero means this batch has never run, so the first creation runs it at once.
        if (time == 0 ) {
            runDailyThings(sp);
        } else {
            Date date = new Date(time);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            Date now = new Date(System.currentTimeMillis());
            Calendar nowCalendar = Calendar.getInstance();
            nowCalendar.setTime(now);

            long currentTime = System.currentTimeMillis();
            // If the stored time is not before now, for example after the clock was set back,
            // nothing runs until the clock passes it. Otherwise a later year, month or day field,
            // checked in that order, triggers the batch.
            if (currentTime > time) {
                if (nowCalendar.get(Calendar.YEAR) > calendar.get(Calendar.YEAR)) {
                    runDailyThings(sp);
                } else if (nowCalendar.get(Calendar.MONTH) > calendar.get(Calendar.MONTH)) {
                    runDailyThings(sp);
                } else if (nowCalendar.get(Calendar.DAY_OF_MONTH) > calendar.get(Calendar.DAY_OF_MONTH)) {
                    runDailyThings(sp);
                }
            }
        }
    }

    private void checkOnlineThings() {
        SharedPreferences sp = getSharedPreferences("online_daily_things", MODE_PRIVATE);
        long time = sp.getLong("time", 0);
        // Uses the same day gating as checkDailyThings, but with its own preferences file, so the
        // two batches are tracked separately.
        if (time == 0 ) {
            runOnlineThings(sp);
        } else {
            Date date = new Date(time);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            Date now = new Date(System.currentTimeMillis());
            Calendar nowCalendar = Calendar.getInstance();
            nowCalendar.setTime(now);

            long currentTime = System.currentTimeMillis();
            if (currentTime > time) {
                if (nowCalendar.get(Calendar.YEAR) > calendar.get(Calendar.YEAR)) {
                    runOnlineThings(sp);
                } else if (nowCalendar.get(Calendar.MONTH) > calendar.get(Calendar.MONTH)) {
                    runOnlineThings(sp);
                } else if (nowCalendar.get(Calendar.DAY_OF_MONTH) > calendar.get(Calendar.DAY_OF_MONTH)) {
                    runOnlineThings(sp);
                }
            }
        }
    }


    private void runDailyThings(SharedPreferences sp) {
        openSettingsIfEnabled();
        SignatureLogger.logSignature(this);
        requestBookInfo();
        reportPackageChannel();
        reportCpuAbi();
        // The time is saved last. The book request is only queued here, so the day counts as done
        // even if that request later fails.
        saveRunTime(sp);
    }


    private void runOnlineThings(SharedPreferences sp) {
        // The time is saved only when connected, so an offline start leaves the batch due at the
        // next creation.
        if(NetworkUtil.isNetworkConnected(this)){
            requestUserLogin();
            saveRunTime(sp);
        }
    }

    private void saveRunTime(SharedPreferences sp) {
        SharedPreferences.Editor ed = sp.edit();
        ed.putLong("time", System.currentTimeMillis());
        // apply writes in the background, unlike the commit used by DailyActiveTracker.
        ed.apply();
    }


    /**
     * 上报网络类型
     */
    private void reportNetworkType() {
        final int type = NetworkUtil.getNetworkType(this);
        Analytics.onEventWithParam(this, "network_type",
                "network_type_key", String.valueOf(type));
        
        // When getNetworkType returns 0, the network subtype is reported as a second event.
        if (type == 0) {
            Analytics.onEventWithParam(this, "network_mobile_type",
                    "network_mobile_type_key",
                    String.valueOf(NetworkUtil.getNetworkSubtype(this)));

        }
    }

    private static final int FOREGROUND_ID = 2;

    private void startForegroundCompat() {
        // JELLY_BEAN_MR1 is API 17, so foreground mode with an empty notification under id 2
        // applies only on API 17 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            startForeground(FOREGROUND_ID, new Notification());
        }
    }

    private void requestBookInfo() {
        String bookUrl = "https://api.learning.example/api/book/query.do";

        bookUrl = StringUtil.setUrlParameter(bookUrl, "platform", "android");
        // The request URL carries platform=android and primary=0.
        bookUrl = StringUtil.setUrlParameter(bookUrl, "primary", "0");
        BookInfoRequest bookInfoRequest = new BookInfoRequest(bookUrl,
                new BookInfoListener(this), new BookInfoErrorListener(this));
        // Queued on the shared Volley queue for the application context; the response goes to
        // BookInfoListener.
        VolleyQueues.getQueue(getApplicationContext()).add(bookInfoRequest);
    }

    /**
     * 已登录时刷新用户信息，tokenId 过长时上报错误
     */
    private void requestUserLogin() {
        if (UserManager.getInstance(getApplicationContext()).isLogined()) {
            ThirdPartyLoginRet.LoginUserInfo userInfo =
                    UserManager.getInstance(getApplicationContext()).getUserInfo();
            String tokenId = userInfo.getTokenId();
            // Tokens longer than 32 characters are not sent; the event records only the length,
            // such as sessionid:40. An empty token takes the request branch.
            if (!TextUtils.isEmpty(tokenId) && tokenId.length() > 32) {
                Analytics.onEventWithParam(getApplicationContext(),
                        "bbs_login_error",sessionKey,"sessionid:" + tokenId.length());
            } else {
                String url = "https://api.learning.example/" + userInfoPath;
                url = StringUtil.setUrlParameter(url, "kkyingyu_session_id", userInfo.getTokenId());
                url = StringUtil.addCommonParams(url);
                // No error listener is passed; a response goes to LoginResponseListener.
                LoginThirdPartyRequest mReq = new LoginThirdPartyRequest(url,
                        new LoginResponseListener(this), null);
                VolleyQueues.getQueue(this).add(mReq);
            }
        }
    }

    /**
     * 上报package渠道
     */
    private void reportPackageChannel() {
        Analytics.onEventWithParam(this, "package_channel",
                "package_channel_key", AppUtils.getChannel(this));
    }

    /**
     * 记录CPU架构
     */
    @SuppressLint("NewApi")
    private void reportCpuAbi() {
        String confName = "";
        // Before API 21, the primary and secondary ABIs are written as abi(abi2) with a trailing
        // space. From API 21 on, every supported ABI is listed, each followed by a space.
        // SuppressLint covers SUPPORTED_ABIS, which needs API 21.
        if (Build.VERSION.SDK_INT < 21) {
            confName += Build.CPU_ABI + "(" + Build.CPU_ABI2 + ") ";
        } else {
            for (String confCpuAbi : Build.SUPPORTED_ABIS) {
                confName += confCpuAbi + " ";
            }
        }

        Analytics.onEventWithParam(this, "machine_cpu",
                "machine_cpu_key", confName);
    }

    /**
     * 在线参数未关闭时打开系统设置界面
     */
    private void openSettingsIfEnabled(){
        String setting ="umeng_system_setting10";
        // equals is called on the literal, so a missing parameter is not off and the screen opens;
        // only the exact value off suppresses it.
        if (!"off".equals(OnlineConfigAgent.getInstance().getConfigParams(this, setting))) {
            try {
                Intent intent = new Intent(this,
                        SystemSettingActivity.class);
                // NEW_TASK is required when an activity is started from a service context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    private void checkLaunchTasks() {
        AppUtils.runLaunchTasks(this);
    }
}
