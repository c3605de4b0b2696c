package com.kk.yingyu100.utils;

import android.app.Activity;

/**
 * Set-up of the feedback screen, done by the main screen. The feedback SDK is not part of this
 * build, so opening feedback is only logged.
 */
public class AppInitializer {

    private static Activity host;

    public static void init(Activity activity) {
        host = activity;
    }

    public static void openFeedback() {
        LogUtils.log("feedback", host);
    }
}
