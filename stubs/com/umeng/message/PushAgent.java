/* Stand-in for the Umeng push SDK 3.x (not served by any registry): keeps the app's settings and handlers,
   registers nothing (no push service here), so the registration id stays empty. */
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

public class PushAgent {
    private static PushAgent instance;

    private int notificationPlaySound;
    private int notificationPlayVibrate;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void setAppkeyAndSecret(String appkey, String secret) {
    }

    public void setMessageChannel(String channel) {
    }

    /** 1 = on, 2 = off. */
    public void setNotificationPlaySound(int mode) {
        notificationPlaySound = mode;
    }

    /** 1 = on, 2 = off. */
    public void setNotificationPlayVibrate(int mode) {
        notificationPlayVibrate = mode;
    }

    int notificationDefaults() {
        return Notification.DEFAULT_LIGHTS
                | (notificationPlaySound == 2 ? 0 : Notification.DEFAULT_SOUND)
                | (notificationPlayVibrate == 2 ? 0 : Notification.DEFAULT_VIBRATE);
    }

    /**
     * Never calls back here; the SDK reports the device token to onSuccess or an error to
     * onFailure.
     */
    public void register(IUmengRegisterCallback callback) {
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
    }

    public void onAppStart() {
    }

    public String getRegistrationId() {
        return "";
    }
}
