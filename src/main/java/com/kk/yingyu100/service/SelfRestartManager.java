/*
 * Ends the app process on request. start keeps the service, an ExitHandler and a receiver for the
 * self-restart local broadcast in static fields. When that broadcast arrives, the service is moved
 * to the foreground with an empty notification under id 1, and System.exit runs one second later.
 * start must run before any broadcast or stop, since both read those fields.
 */
package com.kk.yingyu100.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.kk.yingyu100.utils.LogUtils;

/**
 * 自启动管理类
 *
 */
public class SelfRestartManager {

    private static Service service;
    private static ExitHandler handler;

    private static RestartReceiver receiver;

    public static void start(Service service) {
        SelfRestartManager.service = service;
        // The no-argument Handler binds to the calling thread's Looper, so start must run on a
        // thread that has one, such as the main thread during a service's onCreate.
        handler = new ExitHandler();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.kk.yingyu100.action.broadcast_self_restart");

        receiver = new RestartReceiver();
        LocalBroadcastManager.getInstance(service).registerReceiver(receiver, intentFilter);
    }

    public static void stop() {
        if (null != receiver) {
            LocalBroadcastManager.getInstance(service).unregisterReceiver(receiver);
        }
    }

    private static final int EXIT_WHAT = 1;

    private static class ExitHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case EXIT_WHAT:
                    //结束进程
                    System.exit(0);
                    break;
                default:
                    // Any other what value only logs the stack.
                    LogUtils.logStack();
                    break;
            }
        }
    }

    private static class RestartReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.kk.yingyu100.action.broadcast_self_restart")) {
                Notification notification = new Notification();
                service.startForeground(EXIT_WHAT, notification);
                handler.sendEmptyMessageDelayed(EXIT_WHAT, 1000);

            }
        }
    }

}
