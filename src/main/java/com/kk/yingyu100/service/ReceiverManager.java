/*
 * Listens on the app-local broadcast bus for download-finished and delete-finished actions through
 * one receiver held in a static field. This lets unregisterReceiver6 remove the same instance that
 * registerReceiver6 added. For a finished download, the receiver reads the result flag and goes on
 * only when the download succeeded, the app is in the foreground and the download was not marked
 * as background.
 */
package com.kk.yingyu100.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.kk.yingyu100.utils.AppUtils;

/**
 * 注册接收器
 *
 */
public class ReceiverManager {

    private static DownloadResultReceiver receiver;

    public static void registerReceiver6(Context context) {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.kk.yingyu100.action.broadcast_download_finished");
        intentFilter.addAction("com.kk.yingyu100.action.broadcast_delete_finished");

        // Each call creates a new receiver and overwrites the field, so pair every register with
        // one unregister.
        receiver = new DownloadResultReceiver();
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);

    }

    public static void unregisterReceiver6(Context context) {
        // The field is null only before the first register, and unregistering then does nothing.
        if (null != receiver) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    /**
     * 用于处理下载结果
     *
     */
    private static class DownloadResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.kk.yingyu100.action.broadcast_download_finished")) {
                handleDownloadResult(context, intent);
            } else if (action.equals("com.kk.yingyu100.action.broadcast_delete_finished")) {

            }
        }

        /**
         * 处理下载的结果
         */
        private void handleDownloadResult(Context context, Intent intent) {
            // A missing result extra counts as failure.
            boolean result = intent.getBooleanExtra(
                    "param_download_result", false);

            if (result && AppUtils.isForeground(context)) {

                // Defaults to true, so an intent without this extra is treated as a background
                // download and stops here.
                boolean backgroundDownload = intent.getBooleanExtra(
                        "param_download_background", true);

                if (!backgroundDownload) {
                    String name = intent
                            .getStringExtra("param_download_resname");
                    boolean upgrade = intent.getBooleanExtra("param_download_upgrade", false);
                }
            }
        }
    }
}
