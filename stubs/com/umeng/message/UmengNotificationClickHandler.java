/* Stand-in for the Umeng push SDK 3.x (not served by any registry): receives the taps on the SDK's notifications.
   handleMessage is where the SDK delivers one, by the message's "after_open". */
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    public void handleMessage(Context context, UMessage msg) {
        if ("go_custom".equals(msg.after_open)) {
            dealWithCustomAction(context, msg);
        } else {
            Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (open != null) {
                open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(open);
            }
        }
    }

    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
