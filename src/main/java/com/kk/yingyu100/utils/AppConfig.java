package com.kk.yingyu100.utils;

import android.content.Context;

import com.kk.yingyu100.DictApplication;
import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.utils.net.login.ThirdPartyLoginRet;
import com.kk.yingyu100.utils.net.login.UserManager;

/**
 * Process-wide values set by DictApplication at start, and the app's storage root.
 */
public class AppConfig {

    /** Tag of the app's error reports. */
    public static final String TAG = "yingyu100";

    /**
     * DictApplication sets this at start. While it is null, getUserInfo reads nothing and
     * getBaseDir has no settings to read.
     */
    public static Context context;

    public static DictApplication applicationLike;

    public static String versionName;

    public static int versionCode;

    public static String userAgent;

    private static String storageRoot;

    /**
     * The app's folder on the storage chosen in the settings (the external storage by default),
     * ending in "/".
     */
    public static String getBaseDir() {
        // The setting is read once. A later change takes effect only through setStorageRoot.
        if (storageRoot == null) {
            setStorageRoot(SettingDao.getSdcardPath(context));
        }
        return storageRoot;
    }

    /**
     * Switches the storage root to the app's folder under path, as after moving the packages.
     */
    public static void setStorageRoot(String path) {
        // The path is expected without a trailing slash: "/sdcard" gives "/sdcard/kkyingyu100/".
        storageRoot = path + "/kkyingyu100/";
    }

    private static ThirdPartyLoginRet.LoginUserInfo userInfo;
    private static boolean userLoaded;

    /**
     * The logged-in user, or null; read once from UserManager's store, then kept in memory.
     */
    public static ThirdPartyLoginRet.LoginUserInfo getUserInfo() {
        // While the context is null nothing is cached, so a later call still reads the store.
        if (!userLoaded && context != null) {
            userInfo = UserManager.getInstance(context).getUserInfo();
            userLoaded = true;
        }
        return userInfo;
    }

    /**
     * Sets the logged-in user of this run (null after a logout).
     */
    public static void setUserInfo(ThirdPartyLoginRet.LoginUserInfo user) {
        userInfo = user;
        // The user counts as loaded, so a null set here (after a logout) is not replaced by a read
        // of the store.
        userLoaded = true;
    }

    /**
     * The address a request goes to: when the system property "yingyu100.server" is set (e.g.
     * http://127.0.0.1:8080, the stand-in server of stubs/server), it replaces the *.example host of
     * url, and WeChat's sign-in host api.weixin.qq.com (answered there by a plain stand-in), and a
     * doubled slash after that host becomes one (the JDK's server refuses a path that starts with
     * "//"); unset, url is returned as it is.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("yingyu100.server");
        return server == null || url == null ? url
                : url.replaceFirst("^https?://([^/?#]*\\.example|api\\.weixin\\.qq\\.com)(?=[/?#]|$)(?:/+(?=/))?", server);
    }
}
