/*
 * Umeng push registration listener that only writes the outcome to the Android info log under tag
 * "PushTag".
 */
package com.kk.yingyu100;

import android.util.Log;

import com.umeng.message.IUmengRegisterCallback;

class PushRegisterCallback implements IUmengRegisterCallback
{
    final DictApplication application;
    
    PushRegisterCallback(DictApplication dictapplication)
    {
        application = dictapplication;
    }

    @Override
    public void onSuccess(String deviceToken) {
        // Logs the device token Umeng assigned.
        Log.i("PushTag", (new StringBuilder("onSuccess UMengPushToken: ")).append(deviceToken).toString());
    }

    @Override
    public void onFailure(String s, String s1) {
        // Logs both failure strings joined by a comma.
        Log.i("PushTag", (new StringBuilder("onFailure: ")).append(s).append(", ").append(s1).toString());
    }
}
