package com.kk.yingyu100.utils;

import android.app.Activity;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;

/**
 * Set-up of the feedback SDK, done by the main screen; settings open its feedback screen.
 */
public class AppInitializer {

    /**
     * Only the Activity's Application is handed to the SDK.
     */
    public static void init(Activity activity) {
        FeedbackAPI.init(activity.getApplication(), "YOUR_FEEDBACK_APP_KEY");
    }

    public static void openFeedback() {
        FeedbackAPI.openFeedbackActivity();
    }
}
