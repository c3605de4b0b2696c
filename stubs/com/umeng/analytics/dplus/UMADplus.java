/* Stand-in for Umeng analytics' dplus tracker (analytics 6.1.4 on the class path lacks it): events go nowhere. */
package com.umeng.analytics.dplus;

import android.content.Context;

import java.util.Map;

public class UMADplus {
    /**
     * Drops the event; the Umeng tracker would record it.
     */
    public static void track(Context context, String eventName) {
    }

    public static void track(Context context, String eventName, Map<String, Object> property) {
    }
}
