/*
 * Downloads an APK through the system DownloadManager when an app broadcast asks for it. When that
 * download completes, the APK is installed, but only if its signing certificates match the running
 * app's. register creates one receiver and subscribes it to both the custom request action and
 * DownloadManager.ACTION_DOWNLOAD_COMPLETE, and unregister removes it. The receiver records the
 * ids it enqueued in pendingIds, so a completion broadcast is checked only against those ids. When
 * the system download provider is disabled, or enqueueing fails, the URL is opened in a browser
 * instead.
 */
package com.kk.yingyu100.service;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppConfig;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.SignatureUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ApkDownloader {

    /**
     * Only one receiver reference is kept, and unregister passes it to unregisterReceiver, so it
     * must be the same instance that register subscribed.
     */
    private static DownloadCompleteReceiver receiver;
    /**
     * Package of the system download provider; its enabled state decides between DownloadManager
     * and the browser.
     */
    private static final String downloadProviderPackage = "com.android.providers.downloads";

    /**
     * Must run before any download request broadcast is sent, because the receiver created here
     * also holds the ids that the completion step looks up.
     */
    public static void register(Context context) {
        receiver = new DownloadCompleteReceiver();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.kk.kkyingyu.action_broadcast_download_file");
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        context.registerReceiver(receiver, intentFilter);
    }

    /**
     * Does nothing when no receiver is held; otherwise it unregisters the receiver and drops the
     * reference, so a second call is a no-op.
     */
    public static void unregister(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Reads the signatures of the APK at apkPath without installing it and compares them with this
     * app's installed signatures, and either side missing or empty gives false. The comparison
     * uses sets, so order does not matter: an archive signed with {A, B} matches an app signed
     * with {B, A}, but {A} does not match {A, B}.
     */
    private static boolean isSignedLikeThisApp(Context context, String apkPath) {
        PackageInfo archiveInfo = context.getPackageManager()
                .getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        Signature[] ownSignatures = SignatureUtil.getPackageSignatures(context,
                context.getPackageName());
        if (archiveInfo == null || archiveInfo.signatures == null
                || archiveInfo.signatures.length == 0
                || ownSignatures == null || ownSignatures.length == 0) {
            return false;
        }
        return new HashSet<>(Arrays.asList(archiveInfo.signatures))
                .equals(new HashSet<>(Arrays.asList(ownSignatures)));
    }

    /**
     * Handles the request action by enqueuing a download, and the completion action by verifying
     * and installing finished downloads.
     */
    private static class DownloadCompleteReceiver extends BroadcastReceiver {
        /**
         * Ids returned by enqueue that have not yet appeared in a completion query; each id is
         * removed once its row is read, whatever its status.
         */
        private Set<Long> pendingIds = new HashSet<>();

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("com.kk.kkyingyu.action_broadcast_download_file")) {
                // Only a non-empty param_download_url starts anything; an empty or missing extra
                // makes the broadcast a no-op.
                final String url = intent.getStringExtra("param_download_url");
                if (!TextUtils.isEmpty(url)) {
                    // 针对被禁用的下载管理器，弹出浏览器下载
                    int enableState = 0;

                    // If reading the enabled state throws, enableState stays 0 and the
                    // DownloadManager path is still tried.
                    try {
                        enableState = context.getPackageManager()
                                .getApplicationEnabledSetting(downloadProviderPackage);
                    } catch (Exception e) {
                        // Frame 0 of a new Throwable is this method, so the report carries this
                        // file name and the line where the Throwable was created.
                        StackTraceElement element = new Throwable().getStackTrace()[0];
                        Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(),
                                e.toString(), "error_report_service",
                                "error_service_key");
                    }

                    // 0 and 1 are COMPONENT_ENABLED_STATE_DEFAULT and
                    // COMPONENT_ENABLED_STATE_ENABLED; any other value, such as a disabled state,
                    // sends the URL to the browser.
                    if (enableState == 0 || enableState == 1) {
                        try {
                            // Every download targets the same App.apk, so a file left by an
                            // earlier download is removed before the new request is built.
                            final String localFile = AppConfig.getBaseDir() + "download/App.apk";
                            final File f = new File(localFile);
                            if (f.exists()) {
                                f.delete();
                            }
                            final DownloadManager downloadManager = (DownloadManager)
                                    context.getSystemService(Context.DOWNLOAD_SERVICE);
                            final DownloadManager.Request request = new DownloadManager
                                    .Request(Uri.parse(AppConfig.serverUrl(url)));
                            request.setTitle("App.apk");
                            request.setDestinationUri(Uri.fromFile(f));
                            // Mobile data and Wi-Fi are allowed, roaming is not, and the download
                            // is listed in the system Downloads UI.
                            request.setAllowedNetworkTypes(
                                    DownloadManager.Request.NETWORK_MOBILE |
                                            DownloadManager.Request.NETWORK_WIFI);
                            request.setAllowedOverRoaming(false);
                            request.setVisibleInDownloadsUi(true);
                            // The id is stored so the completion branch can query it; downloads
                            // not enqueued here are never looked at.
                            final long downloadId = downloadManager.enqueue(request);
                            pendingIds.add(downloadId);
                        } catch (Exception e) {
                            // Fall back to browser download
                            AppUtils.openUrlInBrowser(context, url);
                            // 上报错误
                            StackTraceElement element = new Throwable().getStackTrace()[0];
                            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(),
                                    e.toString(), "error_report_service",
                                    "error_service_key");
                        }
                    } else {
                        AppUtils.openUrlInBrowser(context, url);
                    }
                }
            } else if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                final DownloadManager downloadManager = (DownloadManager)
                        context.getSystemService(Context.DOWNLOAD_SERVICE);
                final DownloadManager.Query query = new DownloadManager.Query();
                // Copies the boxed ids into a primitive array because setFilterById takes long
                // values.
                long[] ids = new long[pendingIds.size()];
                Long[] idArray = pendingIds.toArray(new Long[0]);
                for (int i = 0; i < idArray.length; i++) {
                    ids[i] = idArray[i];
                }
                query.setFilterById(ids);
                Cursor cursor = null;
                try {
                    cursor = downloadManager.query(query);
                    // Each row is one of the pending downloads; an empty or null result leaves
                    // pendingIds unchanged.
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        int idCol = cursor.getColumnIndex(DownloadManager.COLUMN_ID);
                        int statusCol = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        int fileUriCol = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                        do {
                            long id = cursor.getLong(idCol);
                            // The id is dropped before its status is checked, so a row that is not
                            // STATUS_SUCCESSFUL, such as one still running, is forgotten and never
                            // rechecked.
                            pendingIds.remove(id);
                            if (cursor.getInt(statusCol) == DownloadManager.STATUS_SUCCESSFUL) {
                                final String fileUri = cursor.getString(fileUriCol);
                                File file = new File(fileUri);
                                // A file whose signatures don't match is deleted and not
                                // installed; continue in a do-while still evaluates moveToNext, so
                                // the next row is processed.
                                if (!isSignedLikeThisApp(context, fileUri)) {
                                    file.delete();
                                    continue;
                                }
                                // The verified file is marked for deletion when the VM exits,
                                // handed to the installer, and an apk_install event is recorded.
                                file.deleteOnExit();
                                com.app.install.util.ApkInstaller.install(context, new File(fileUri));
                                Analytics.onEvent(context, "apk_install");
                            }
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    // Any failure in querying, verifying or installing stops the loop, leaving the
                    // remaining rows' ids in pendingIds; the cursor is still closed in finally.
                    StackTraceElement element = new Throwable().getStackTrace()[0];
                    Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(),
                            e.toString(), "error_report_service",
                            "error_service_key");
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    }
}
