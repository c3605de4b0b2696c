/*
 * Shows the launch screen and makes sure the two database files on storage match the copies packed
 * in assets. On first start it shows a guide; otherwise it shows the normal splash view and
 * requests an ad. onCreate posts MSG_START_SPLASH after a short delay, and its handler builds the
 * content view and starts UpdateThread. That thread compares each installed file's CRC32 with the
 * number in its .info asset and recopies any file that is missing or differs. The thread reports
 * start, failure and completion only through SplashHandler, which runs on the main thread and
 * passes each message to whichever view exists. The updateFailed flag, set only by that handler,
 * decides whether Back may leave the page.
 */
package com.kk.yingyu100.activity;

import com.kk.yingyu100.utils.UiUtil;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kk.kkads.ads.splash.SplashAdController;
import com.kk.yingyu100.R;
import com.kk.yingyu100.dict.DictionaryDb;
import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.FileCrcUtil;
import com.kk.yingyu100.utils.LogUtils;
import com.kk.yingyu100.view.SplashGuildView;
import com.kk.yingyu100.view.SplashView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 启动页，负责展示启动页、广告、启动时更新数据库。
 */

public class SplashActivity extends Activity implements SplashAdController.SplashAdListener {

    /**
     * Delay in milliseconds before MSG_START_SPLASH is handled and the splash content is built.
     */
    private static final long splashDelay = 300;    //启动页显示的延时
    /**
     * Message codes for SplashHandler. Each is one more than the one before, so they run from 1 to
     * 6 and must stay distinct.
     */
    private static final int MSG_SDCARD_NOT_FOUND = 1;  //SD卡不存在
    private static final int MSG_SDCARD_FULL = MSG_SDCARD_NOT_FOUND + 1; //SD卡剩余空间不足
    private static final int MSG_UPDATE_REBOOT = MSG_SDCARD_NOT_FOUND + 2; //启动更新出错
    private static final int MSG_START_UPDATE = MSG_SDCARD_NOT_FOUND + 3;  //启动数据库更新
    private static final int MSG_UPDATE_COMPLETE = MSG_SDCARD_NOT_FOUND + 4; //数据库更新完成
    private static final int MSG_START_SPLASH = MSG_SDCARD_NOT_FOUND + 5; //启动启动页
    /**
     * Each .db asset is copied out as a database file. The matching .info asset holds the expected
     * CRC32 as decimal text, which readCrcFromAssets parses with Long.parseLong.
     */
    private static final String DICTIONARY_DB_NAME = "dictionary.db";   //离线字典
    private static final String DICTIONARY_INFO_NAME = "dictionary.info"; //离线字典CRC校验码文件
    private static final String BOOK_DB_NAME = "bookyingyu.db"; //教材数据库
    private static final String BOOK_INFO_NAME = "bookyingyu.info"; //教材数据库CRC校验码文件
    private SplashHandler splashHandler;
    /**
     * Set on the main thread by the three failure messages. onBackPressed reads it, and
     * MSG_UPDATE_COMPLETE passes it to the views.
     */
    private boolean updateFailed;
    private ViewGroup contentView;  //内容容器
    private SplashGuildView splashGuildView;    //指引页
    private SplashView splashView;  //启动页
    private ViewGroup splashContainer; //启动整体容器(包括 广告内容、跳过按钮等)
    private TextView skipView; //跳过

    /* 标示并发问题是否解决 */
    private final boolean initialized = true;
    /**
     * Tracks whether the page is in the foreground, but onAdFinish also sets it to true while the
     * page is paused. The next onResume then finds it already true and ends the splash, so an ad
     * that finished in the background still lets the page move on after return.
     */
    private boolean resumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so the layout is inflated with the dark
        // status bar style.
        if(AppUtils.isMiui()){
            setTheme(R.style.Theme_darkStatus);
        }

        setContentView(R.layout.activity_splash);

        contentView = (ViewGroup) findViewById(R.id.content_view);
        splashContainer = (ViewGroup) findViewById(R.id.splash_container);
        skipView = (TextView) findViewById(R.id.skip_view);


        // Created on the main thread, so every message, including those posted by UpdateThread, is
        // handled on the UI thread.
        splashHandler = new SplashHandler();
        splashHandler.sendEmptyMessageDelayed(MSG_START_SPLASH, splashDelay);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Analytics.onPageStart(getClass().getName());
        Analytics.onResume(this);
        Analytics.onEvent(this,"true_activity_resume");
        Analytics.onEvent(this,"splash_resume");

        // Walks the decor view to its first content child and makes that child fit system windows.
        // If the hierarchy has a different shape, the resulting cast or null-pointer exception is
        // caught and ignored.
        if (AppUtils.isMiui()) {
            try {
                ViewGroup vp1 = (ViewGroup) getWindow().getDecorView();
                ViewGroup vp2 = (ViewGroup) vp1.getChildAt(0);
                ViewGroup vp3 = (ViewGroup) vp2.getChildAt(1);
                View view = vp3.getChildAt(0);
                if (view != null) {
                    view.setFitsSystemWindows(true);
                }
            } catch (Exception e) {

            }
        }

        // At this point resumed still holds its value from before this resume. It is true only if
        // onAdFinish ran while the page was paused, and in that case the splash is ended now.
        if (initialized && resumed) {
            finishSplashIfResumed();
        }

        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        Analytics.onPageEnd(getClass().getName());
        Analytics.onPause(this);

        resumed = false;
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while the databases are being checked or copied. It only works after a
        // failure message has set updateFailed, so the user can leave a page that cannot continue.
        if(updateFailed){
            super.onBackPressed();
        }
    }

    private void showSplashContent() {
        // On first start the guide is shown and the first-start flag is cleared at once, so the
        // guide appears only once. The ad is requested only for the normal splash view.
        if (shouldShowGuide(this)) {
            setGuideShown(false);
            splashGuildView = new SplashGuildView(this);
            contentView.addView(splashGuildView);

        } else {
            splashView = new SplashView(this);
            contentView.addView(splashView);

            showAd();
        }

        // Without ready storage no copy is attempted. NOT_FOUND is queued before UPDATE_COMPLETE,
        // so updateFailed is already true when the views are told the update ended.
        if (!AppUtils.isStorageReady()) {
            splashHandler.sendEmptyMessage(MSG_SDCARD_NOT_FOUND);
            splashHandler.sendEmptyMessage(MSG_UPDATE_COMPLETE);

            Analytics.onEventWithParam(this, "splash_update_database", "splash_key_result",
                    Environment.getExternalStorageState());

        } else {
            new UpdateThread().start();
        }

    }

    // 判断是否显示指引页
    private boolean shouldShowGuide(Context context) {
        return SettingDao.isFirstStart(context);
    }

    // 将首次启动状态设为指定状态
    private void setGuideShown(boolean shown) {
        // The argument is stored as the first-start flag, so passing false stops the guide from
        // showing again.
        SettingDao.setFirstStart(this, shown);
    }

    @Override
    protected void onStop() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {;
        }
        super.onStop();
    }

    private void showAd() {

        // The controller reports back through the SplashAdListener callbacks that this activity
        // implements below.
        new SplashAdController(this, splashContainer, skipView, "yingyu2",
                "YOUR_AD_APP_ID", "YOUR_AD_SPLASH_POS_ID",
                "YOUR_AD_POS_ID", AppUtils.getChannel(this), this, 5000);

    }

    /**
     * 已恢复时隐藏跳过按钮并结束启动页，否则只标记为已恢复
     */
    private void finishSplashIfResumed() {
        // When the page is in the foreground, this hides the skip label and tells the splash view
        // its time is up. Otherwise it only records the flag, the same as onAdFinish does.
        if (resumed) {
            skipView.setVisibility(View.GONE);
            if (splashView != null) {
                splashView.markSplashTimeUp();
            }
        } else {
            resumed = true;
        }
    }

    /**
     * Worker thread for the database check and copy. It touches no views and posts all results to
     * splashHandler.
     */
    private class UpdateThread extends Thread {
        public UpdateThread() {
            super();
        }

        @Override
        public void run() {
            super.run();
            AppUtils.sleep(500);
            //若数据库存在，则校验其值，不匹配或不存在时加入待更新列表。
            final Map<String, String> dbMap = new HashMap<String, String>();

            // The main dictionary is checked by comparing its file CRC32 with the number in the
            // .info asset; a mismatch or a missing file puts it on the copy list.
            final DictionaryDb dictionaryDb = DictionaryDb.getInstance();
            if (dictionaryDb.isInstalled()) {
                if (dictionaryDb.getFileCrc() != readCrcFromAssets(DICTIONARY_INFO_NAME)) {
                    // The database is closed here because copyDatabase will delete and rewrite
                    // this file.
                    dictionaryDb.close();
                    dbMap.put(DICTIONARY_DB_NAME, dictionaryDb.getDirectory() + dictionaryDb.getFileName());
                }
            } else {
                dbMap.put(DICTIONARY_DB_NAME, dictionaryDb.getDirectory() + dictionaryDb.getFileName());
            }

            // This is the book database class from the book.db package, not the dictionary class
            // above; the two have different method names for the same checks.
            final com.kk.yingyu100.book.db.DictionaryDb bookDb = com.kk.yingyu100.book.db.DictionaryDb.getInstance("bookyingyu");
            if (bookDb.isDbFilePresent()) {
                if (bookDb.getDbFileCrc() != readCrcFromAssets(BOOK_INFO_NAME)) {
                    bookDb.close();
                    dbMap.put(BOOK_DB_NAME, bookDb.getDictDir() + bookDb.getDbFileName());
                }
            } else {
                dbMap.put(BOOK_DB_NAME, bookDb.getDictDir() + bookDb.getDbFileName());
            }

            // MSG_START_UPDATE is sent only when something needs copying. MSG_UPDATE_COMPLETE is
            // sent at the end of run whether or not the copy succeeded, so the views always leave
            // the waiting state.
            if (dbMap.size() > 0) {
                splashHandler.sendEmptyMessage(MSG_START_UPDATE);
                updateDatabases(dbMap);
            }

            splashHandler.sendEmptyMessage(MSG_UPDATE_COMPLETE);
        }

        private long readCrcFromAssets(String infoFileName) {
            InputStream is;
            byte[] buffer = null;
            try {
                is = SplashActivity.this.getAssets().open(infoFileName);
                // available() is taken as the whole asset length. The text read is passed to
                // Long.parseLong, so the asset must contain nothing but the number.
                int size = is.available(); // 取得数据流的长度（字节数）
                buffer = new byte[size]; // 申请一个该长度的byte数组
                is.read(buffer); // 读取数据流告诉buffer中
                is.close();
            } catch (IOException e) {
                String error;
                // Builds a "file:line" tag from the top stack frame, which is this method, to go
                // with the error report.
                StackTraceElement[] elements = new Throwable().getStackTrace();
                String fileName = elements[0].getFileName();
                int lineNumber = elements[0].getLineNumber();
                error = fileName + ":" + lineNumber;

                Analytics.reportError(error, e.toString(), "error_report_activity", "error_activity_key");
                // When the asset cannot be read, 0 is returned, so the CRC check fails for nearly
                // any database file.
                return 0;
            }
            return Long.parseLong(new String(buffer));
        }

        private boolean updateDatabases(Map<String, String> dbMap) {
            long availableSize = AppUtils.getAvailableStorage(SplashActivity.this);

            // 1 << 26 is 67,108,864. If the reported free storage is below this, nothing is copied
            // and the storage-full failure is shown.
            if (availableSize < (1 << 26)) {
                splashHandler.sendEmptyMessage(MSG_SDCARD_FULL);

                Analytics.onEventWithParam(SplashActivity.this, "splash_update_database",
                        "splash_key_result", "splash_value_sdcard_full");
                return false;
            }

            Set<String> dbFileNames = dbMap.keySet();
            for (String dbName : dbFileNames) {
                String dbFileName = dbMap.get(dbName);

                // Each database gets one retry. A second failure shows the reboot prompt and stops
                // the loop, so later databases in the map are not copied.
                boolean copyResult = copyDatabase(dbName, dbFileName);
                if (!copyResult) {
                    copyResult = copyDatabase(dbName, dbFileName);
                    if(!copyResult) {
                        splashHandler.sendEmptyMessage(MSG_UPDATE_REBOOT);
                        Analytics.onEventWithParam(SplashActivity.this, "splash_update_database_update",
                                "splash_key_result", "splash_value_update_repeat_failed");
                        return false;
                    }
                }
            }

            Analytics.onEventWithParam(SplashActivity.this, "splash_update_database",
                    "splash_key_result", "splash_value_succ");
            return true;
        }

        private boolean copyDatabase(String dbName, String dbFileName) {
            File dbFile = new File(dbFileName);
            // The existing file is removed first. If a plain delete fails, rename-then-delete is
            // tried, and if that also fails this attempt returns false, which counts toward
            // updateDatabases' single retry.
            if (dbFile.exists()) {
                if (!dbFile.delete()) {
                    if (!deleteByRename(dbFile)) {
                        Analytics.onEventWithParam(SplashActivity.this, "splash_update_database",
                                "splash_key_result", "splash_value_update_delete_error");
                        return false;
                    }
                }
            }

            BufferedInputStream input = null;
            BufferedOutputStream output = null;
            int length;
            try {
                // Streams the asset through 64 KB chunks until read returns -1 at the end of the
                // stream.
                input = new BufferedInputStream(SplashActivity.this.getAssets().open(dbName), 256 * 1024);
                output = new BufferedOutputStream(new FileOutputStream(dbFile), 64 * 1024);
                byte[] buffer = new byte[64 * 1024];
                while ((length = input.read(buffer)) > 0) {
                    output.write(buffer, 0, length);
                }
                input.close();
                output.close();
            } catch (IOException e) {

                Analytics.onEventWithParam(SplashActivity.this, "splash_update_database",
                        "splash_key_result", "splash_value_update_exception");

                String error;
                StackTraceElement[] elements = new Throwable().getStackTrace();
                String fileName = elements[0].getFileName();
                int lineNumber = elements[0].getLineNumber();
                error = fileName + ":" + lineNumber;

                Analytics.reportError(error, e.toString(), "error_report_activity", "error_activity_key");

                // The partial file is deleted so the retry starts from nothing.
                dbFile.delete();
                return false;
            }

            // After the copy, the CRC32 of the written file is compared with the .info number, the
            // same check the install step above makes.
            long originVal = FileCrcUtil.computeCrc32(dbFileName);
            String infoFileName = "";
            if (dbName.equals(DICTIONARY_DB_NAME)) {
                infoFileName = DICTIONARY_INFO_NAME;
            } else if (dbName.equals(BOOK_DB_NAME)) {
                infoFileName = BOOK_INFO_NAME;
            }

            long crcVal = readCrcFromAssets(infoFileName);
            // A CRC mismatch removes the copy and returns false, which updateDatabases handles the
            // same way as an I/O failure: it retries once.
            if (originVal != crcVal) {
                Analytics.onEventWithParam(SplashActivity.this, "splash_update_database",
                        "splash_key_result", "splash_value_update_crc_error");

                dbFile.delete();
                return false;
            }
            else {
                Analytics.onEventWithParam(SplashActivity.this, "splash_update_database_update",
                        "splash_key_result", "splash_value_update_repeat_succ");
            }

            return true;
        }

        public boolean deleteByRename(File dbFile) {
            // Renames the file within its parent directory to the current time in milliseconds,
            // then deletes the renamed file. It returns true only if both steps succeed.
            String dbFileName = dbFile.getParent() + File.separator + System.currentTimeMillis();
            File temp = new File(dbFileName);
            if (!dbFile.renameTo(temp)) {
                return false;
            }
            if (temp.delete()) {
                return true;
            }

            return false;
        }
    }

    @Override
    public void onAdShow() {
        // Hides the guide and splash views so the ad container shows, and starts the skip label at
        // 5 until countdown callbacks update it.
        if (splashGuildView != null) {
            splashGuildView.setVisibility(View.INVISIBLE);
        }
        if (splashView != null) {
            splashView.setVisibility(View.INVISIBLE);
        }
        splashContainer.setVisibility(View.VISIBLE);
        skipView.setText(String.format(getResources().getString(R.string.splash_click_to_skip_format),5));
        skipView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdError(int error) {
        // On ad failure the splash view is told its time is up at once, so the page does not wait
        // for the ad.
        if (splashView != null) {
            splashView.markSplashTimeUp();
        }
    }

    @Override
    public void onAdMessage(String message) {
        UiUtil.showShortToast(SplashActivity.this,message);
    }

    @Override
    public void onAdFinish() {
        // If the page is in the foreground the splash ends now. Otherwise resumed is set so that
        // the next onResume ends it.
        if (resumed) {
            skipView.setVisibility(View.GONE);
            if (splashView != null) {
                splashView.markSplashTimeUp();
            }
        } else {
            resumed = true;
        }
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdCountdown(long remnantTime) {
        // Rounds the remaining milliseconds to whole seconds: 4400 shows 4 and 4600 shows 5.
        int value = Math.round(remnantTime/1000f);
        skipView.setText(String.format(getResources().getString(R.string.splash_click_to_skip_format),value));
    }

    // 屏蔽返回键和Home键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Return true consumes Home key-downs on this page; Back goes on to onBackPressed, which
        // ignores it unless the update failed.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class SplashHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each failure case sets updateFailed before it updates the views. Every message goes
            // to the guide view if it exists, and to the splash view otherwise.
            switch (msg.what) {
                case MSG_SDCARD_NOT_FOUND:
                    updateFailed = true;
                    if (splashGuildView != null) {
                        splashGuildView.setFailedPrompt(R.string.splash_open_failed);
                        splashGuildView.setFailedReason(R.string.splash_sdcard_notfound);

                    } else if (splashView != null) {
                        splashView.setFailedPrompt(R.string.splash_open_failed);
                        splashView.setFailedReason(R.string.splash_sdcard_notfound);
                    }
                    break;

                case MSG_SDCARD_FULL:
                    updateFailed = true;
                    if (splashGuildView != null) {
                        splashGuildView.setFailedPrompt(R.string.splash_update_failed);
                        splashGuildView.setFailedReason(R.string.splash_sdcard_full);

                    } else if (splashView != null) {
                        splashView.setFailedPrompt(R.string.splash_update_failed);
                        splashView.setFailedReason(R.string.splash_sdcard_full);
                    }
                    break;

                case MSG_UPDATE_REBOOT:
                    updateFailed = true;
                    if (splashGuildView != null) {
                        splashGuildView.setFailedPrompt(R.string.splash_update_failed);
                        splashGuildView.setFailedReason(R.string.splash_sdcard_reboot);
                    } else if (splashView != null) {
                        splashView.setFailedPrompt(R.string.splash_update_failed);
                        splashView.setFailedReason(R.string.splash_sdcard_reboot);
                    }
                    break;

                case MSG_START_UPDATE:
                    // Only the splash view gets an updating flag, and MSG_UPDATE_COMPLETE clears
                    // it again.
                    if (splashGuildView != null) {
                        splashGuildView.resumeAfterUpdate();

                    } else if (splashView != null) {
                        splashView.setIsUpdating(true);
                    }
                    break;

                case MSG_UPDATE_COMPLETE:
                    if (splashGuildView != null) {
                        // Failure messages are sent before UPDATE_COMPLETE and the queue keeps
                        // their order, so updateFailed already reflects any failure here.
                        splashGuildView.setUpdateComplete(updateFailed);

                    } else if (splashView != null) {
                        splashView.setIsUpdating(false);
                        splashView.setUpdateComplete(updateFailed);
                    }
                    break;

                case MSG_START_SPLASH:
                    showSplashContent();
                    break;

                default:
                    LogUtils.logUnhandled(msg.what);
                    break;
            }
        }
    }


}
