/* Stand-in for the Umeng push SDK 3.x (not served by any registry): the base of the app's handler of taps on
   the SDK's notifications (no push service here, so none arrive). */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
