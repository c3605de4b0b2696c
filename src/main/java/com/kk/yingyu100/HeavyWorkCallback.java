/*
 * Main-looper Handler callback that turns DictApplication's delayed startup message into a
 * startHeavyWork call, returning true for every message.
 */
package com.kk.yingyu100;

import android.os.Handler;
import android.os.Message;

class HeavyWorkCallback implements Handler.Callback
{
    final DictApplication application;
    
    HeavyWorkCallback(DictApplication dictapplication)
    {
        application = dictapplication;
    }

    @Override
    public boolean handleMessage(Message message)
    {
        application.startHeavyWork();
        return true;
    }
}
