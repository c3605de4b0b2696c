/*
 * Sends Xiaomi push SDK log output to Android debug logging under the fixed tag "DictApplication".
 */
package com.kk.yingyu100;

import android.util.Log;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

class XiaomiLogger implements LoggerInterface
{
	final DictApplication application;
    
    XiaomiLogger(DictApplication dictapplication)
    {
    	application = dictapplication;
    }

    @Override
    public void setTag(String s)
    {
        // Mute 
    }

    @Override
    public void log(String s, Throwable throwable)
    {
        Log.d("DictApplication", s, throwable);
    }

    @Override
    public void log(String s)
    {
        Log.d("DictApplication", s);
    }
}
