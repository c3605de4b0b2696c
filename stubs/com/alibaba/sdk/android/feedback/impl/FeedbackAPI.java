/* Stand-in for the Alibaba cloud feedback SDK (com.alibaba.sdk.android.feedback, not served by any registry):
 * init keeps the application, openFeedbackActivity opens the plain feedback screen of windvane.CustomHybirdActivity.
 * There is no feedback service here: what the user sends goes nowhere. */
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.content.Intent;

import com.alibaba.sdk.android.feedback.windvane.CustomHybirdActivity;

public class FeedbackAPI {
    private static Application application;

    public static void init(Application app, String appKey) {
        application = app;
    }

    public static void openFeedbackActivity() {
        if (application != null) {
            application.startActivity(new Intent(application, CustomHybirdActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
