/* Stand-in for Umeng online config (not served by any registry): no config server here, so the parameters
   are read from the app's local "onlineconfig" preferences, empty when unset (as the SDK answers). */
package com.umeng.onlineconfig;

import android.content.Context;

public class OnlineConfigAgent {
    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    /**
     * Fetches nothing here; the SDK downloads the parameters from Umeng.
     */
    public void updateOnlineConfig(Context context) {
    }

    public String getConfigParams(Context context, String key) {
        return context.getSharedPreferences("onlineconfig", Context.MODE_PRIVATE).getString(key, "");
    }
}
