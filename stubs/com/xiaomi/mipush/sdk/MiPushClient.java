/* Stand-in for the Xiaomi push SDK (not served by any registry): registers nothing (no push service here),
   so there is no registration id. */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    /**
     * No register result ever reaches the receiver here, unlike the SDK.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        if (Logger.logger != null) {
            Logger.logger.log("registerPush: no push service");
        }
    }

    public static void unregisterPush(Context context) {
    }

    public static String getRegId(Context context) {
        return null;
    }
}
