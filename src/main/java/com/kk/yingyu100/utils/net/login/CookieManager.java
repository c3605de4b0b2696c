/*
 * Keeps the session cookie in a static string backed by private SharedPreferences. loadCookie
 * fills the string from storage only while it is empty, and getCurrentCookie returns it without
 * touching storage. clearCookie empties both the string and the stored value.
 */
package com.kk.yingyu100.utils.net.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class CookieManager {
    private static final String COOKIE = "cookie";
    private static final String COOKIE_SAVE = "cookie_save";
    private static String currentCookie = "";


    public static String loadCookie(Context ctx) {
        if (TextUtils.isEmpty(currentCookie)) {
            SharedPreferences sp = ctx.getSharedPreferences(COOKIE_SAVE, Context.MODE_PRIVATE);
            currentCookie = sp.getString(COOKIE, "");
        }
        return currentCookie;
    }

    public static String getCurrentCookie() {
        return currentCookie;
    }

    public static void clearCookie(Context ctx) {
        currentCookie = "";

        SharedPreferences sp = ctx.getSharedPreferences(COOKIE_SAVE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(COOKIE, "");
        // apply writes to disk asynchronously; the in-memory value is already cleared, so
        // getCurrentCookie returns empty at once.
        editor.apply();
    }
}
