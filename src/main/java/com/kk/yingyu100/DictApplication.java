/*
 * Carries the app's real startup logic, run through Tinker as the delegate named by
 * BuglyTinkerApplication. When the base context is attached it installs MultiDex and then Tinker.
 * onCreate records whether this is the main process and sets up logging, global config (version
 * and user agent), an optional crash handler, analytics and the call-state monitor. It then
 * schedules heavy work one second later on the main looper. HeavyWorkCallback calls back into
 * startHeavyWork, which starts WorkService in the main process and sets up Umeng push, Xiaomi push
 * and Bugly. Other code reaches this instance through AppConfig.applicationLike to register
 * activity and phone-state callbacks.
 */
package com.kk.yingyu100;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;

import com.kk.yingyu100.imagecache.VolleyQueues;
import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.push.PushClickHandler;
import com.kk.yingyu100.push.PushMessageHandler;
import com.kk.yingyu100.service.WorkService;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.stats.CrashHandler;
import com.kk.yingyu100.utils.AppConfig;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.CallStateMonitor;
import com.kk.yingyu100.utils.LogUtils;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.BuglyStrategy;
import com.tencent.bugly.beta.Beta;
import com.tencent.tinker.loader.app.DefaultApplicationLike;
import com.umeng.message.PushAgent;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

public class DictApplication extends DefaultApplicationLike {

    /**
     * The real Application given by the loader; used as the Context for every SDK and service call
     * below.
     */
    private Application mApplication;

    /**
     * Assigned in onCreate, so registerPhoneStateListener and unRegisterPhoneStateListener rely on
     * onCreate having run first.
     */
    private CallStateMonitor mPhoneStateListenerManager;

    /**
     * Cached here so startHeavyWork, which runs later on the main looper, can skip
     * main-process-only work without checking again.
     */
    private boolean mIsMainProcess = false;

    public DictApplication(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
        this.mApplication = application;
    }


    @Override
    public void onCreate() {
        mIsMainProcess = AppUtils.isMainProcess(mApplication);

        super.onCreate();
        //初始化 log 设置
        LogUtils.init(mApplication);
        //初始化 app config
        initGlobalConfig();

        // The crash handler is installed only when logging is enabled; it is given the previous
        // default handler.
        if (LogUtils.isEnabled()) {
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(mApplication, handler));
        }

        Analytics.init(mApplication);

        mPhoneStateListenerManager = CallStateMonitor.getInstance(mApplication);

        initHandler();

        // Obtains the shared Volley queue at startup, in the main process only.
        if (AppUtils.isMainProcess(mApplication)) {
            VolleyQueues.getQueue(mApplication);
        }
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // MultiDex must be installed before Tinker is set up, because classes in secondary dex
        // files cannot load until it is.
        MultiDex.install(base);

        // 安装tinker
        Beta.installTinker(this);
    }


    public void registerActivityLifecycleCallback(Application.ActivityLifecycleCallbacks callback) {
        getApplication().registerActivityLifecycleCallbacks(callback);
    }

    public void registerPhoneStateListener(CallStateMonitor.CallStateCallback callback) {
        mPhoneStateListenerManager.addCallback(callback);
    }

    public void unRegisterPhoneStateListener(CallStateMonitor.CallStateCallback callback) {
        mPhoneStateListenerManager.removeCallback(callback);
    }

    /**
     * 全局配置相关初始化
     */
    private void initGlobalConfig() {
        // These static AppConfig fields are the global copies other code reads, so they must be
        // set before anything that uses them.
        AppConfig.context = mApplication;
        AppConfig.applicationLike = this;

        String userAgent = "KKYINGYU100 ("
                + Build.BRAND + '/' + Build.MODEL + '/' + Build.PRODUCT + " Android/" + Build.VERSION.RELEASE
                + '/' + Build.VERSION.SDK_INT + ") ";
        PackageInfo info = null;
        try {
            info = mApplication.getPackageManager().getPackageInfo(mApplication.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AppConfig.versionName = info.versionName;
        AppConfig.versionCode = info.versionCode;

        AppConfig.userAgent = userAgent + ' ' + AppUtils.getChannel(mApplication) + '/' + info.versionName + '/' + info.versionCode;
    }

    /**
     * Milliseconds between onCreate and startHeavyWork.
     */
    private static final long DELAY_WORK = 1000;

    private Handler mUIHandler = null;

    private void initHandler() {
        // HeavyWorkCallback ignores the message code, so any message on this handler triggers
        // startHeavyWork on the main thread.
        mUIHandler = new Handler(Looper.getMainLooper(), new HeavyWorkCallback(this));
        mUIHandler.sendEmptyMessageDelayed(0x64, DELAY_WORK);
    }

    /**
     * Package-private so HeavyWorkCallback can call it. WorkService starts only in the main
     * process, while both push SDKs and Bugly are set up in every process.
     */
    final void startHeavyWork() {
        if (mIsMainProcess) {
            initService();
        }
        initUmengPush();
        initXiaomiPush();
        initBugly();
    }

    private void initService() {
        Intent intent = new Intent(mApplication, WorkService.class);
        mApplication.startService(intent);
    }

    private void initUmengPush() {
        // 通知收到的处理
        PushMessageHandler mMessageHandler = new PushMessageHandler();

        // 通知被点击的处理
        PushClickHandler mPushNotificationClickHandler = new PushClickHandler();

        // Handlers are attached only after register is called; when getInstance returns null,
        // Umeng setup is skipped entirely.
        PushAgent mPushAgent = PushAgent.getInstance(mApplication);
        if (mPushAgent != null) {
            mPushAgent.setAppkeyAndSecret("YOUR_UMENG_APP_KEY", "YOUR_UMENG_APP_SECRET");

            mPushAgent.setMessageChannel(AppUtils.getChannel(mApplication));

            // Passes code 1 when the user's push-sound setting is on and 2 otherwise; the vibrate
            // setting below follows the same pattern.
            if (SettingDao.isPushVoice(mApplication)) {
                mPushAgent.setNotificationPlaySound(1);
            } else {
                mPushAgent.setNotificationPlaySound(2);
            }

            if (SettingDao.isPushVibrate(mApplication)) {
                mPushAgent.setNotificationPlayVibrate(1);
            } else {
                mPushAgent.setNotificationPlayVibrate(2);
            }

            mPushAgent.register(new PushRegisterCallback(this));
            mPushAgent.setMessageHandler(mMessageHandler);
            mPushAgent.setNotificationClickHandler(mPushNotificationClickHandler);
        }


    }

    private void initXiaomiPush() {

        // In the main process, registers only on Xiaomi devices with push enabled, and otherwise
        // unregisters, so turning push off takes effect on the next start.
        if (AppUtils.isMainProcess(mApplication)) { // only in the main process
            if (AppUtils.isXiaomiDevice() && SettingDao.isPush(mApplication)) {
                MiPushClient.registerPush(mApplication, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
            } else {
                MiPushClient.unregisterPush(mApplication);
            }
        }

        // The logger is installed in every process, not just the main one.
        XiaomiLogger mXiaomiLogger = new XiaomiLogger(this);
        Logger.setLogger(mApplication, mXiaomiLogger);
    }


    private void initBugly() {
        // Any exception from channel lookup or Bugly.init is caught and ignored, so it does not
        // propagate out of startHeavyWork.
        try {
            String channel = AppUtils.getChannel(mApplication);
            BuglyStrategy strategy = new BuglyStrategy();
            strategy.setAppChannel(channel);
            Bugly.init(mApplication, "YOUR_BUGLY_APP_ID", false, strategy);
        } catch (Exception e) {

        }
    }


}
