/* Stand-in for the Hiido stats SDK (obfuscated names as the app calls them; not served by any registry):
   the stats singleton. No stats server here: init keeps the settings, reports go nowhere. */
package com.yy.hiidostatis.a;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.yy.hiidostatis.defs.e.ah;

public class b {
    /** Options. */
    public static class a_2 {
        public boolean k;
    }

    /** When a pause is reported. */
    public enum b_2 {
        REPORT_ON_FUTURE_RESUME
    }

    private static final b INSTANCE = new b();

    public static b a() {
        return INSTANCE;
    }

    /** Sets the options. */
    public void a(a_2 options) {
    }

    /** Init with app key, source and channel. */
    public void a(Context context, String appKey, String from, String channel, o timeSource) {
    }

    /** Device id: the Android id. */
    public String d(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Resume of an activity. */
    public void a(long uid, Activity activity) {
    }

    /** Pause of an activity. */
    public void a(Activity activity, b_2 when) {
    }

    /** Event. */
    public void c(long uid, String eventId) {
    }

    /** Event with parameters. */
    public void a(long uid, String eventId, String label, ah params) {
    }
}
