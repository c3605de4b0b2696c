/*
 * Holds two helpers for push statistics. recordPushTime sends an analytics event tagged with the
 * current hour. recordPushOnce keeps a short newline-separated list of recent message ids or
 * contents in a file and reports whether a value was already seen, so callers can skip duplicates.
 * writeLine creates the file and appendRecord checks and extends it. File errors never escape:
 * they are reported through Analytics.reportError and the call returns false.
 */
package com.kk.yingyu100.push;

import android.content.Context;
import android.text.TextUtils;

import com.kk.yingyu100.stats.Analytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * 推送统计记录类
 */
public class PushRecorder {


    /**
     * Log tag shared by both push handlers.
     */
    public static final String TAG = "PushTag";

    /**
     * 统计推送的小时
     */
    public static void recordPushTime(final Context context, final String eventId) {

        Calendar cal = Calendar.getInstance();

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        // Builds the hour bucket as year-month-day hour:00:00 with no zero padding, so the third
        // month at hour 9 prints the month as 3 and the time as 9:00:00.
        String statsHour = String.format("%d-%d-%d %d:00:00", year,
                month, day, hour);

        Analytics.onEventWithParam(context,eventId,"push_time_key",statsHour);

    }

    /**
     * Number of lines, counted from the top of the file, that survive when a new record is
     * appended.
     */
    private static final int MAX_LINES = 3;

    /**
     * 记录推送行为，理论上  一个推送记录一次，　或者一个通知记录一次
     * 该记录可能会过滤一些
     * 默认只保留少量记录用于过滤
     * 该方法　不适合高并发场景
     * @param msgContent 传入message_id 或者 content
     * @return 如果过滤成功 返回true, 其余返回false
     */
    public static boolean recordPushOnce(Context context, final String msgContent) {

        // Empty or null content touches no file and returns false.
        if (!TextUtils.isEmpty(msgContent)) {
            String filePath = context.getFilesDir().getPath();
            ensureDirectory(filePath);
            // The list lives in the app's internal files directory, so it persists across runs.
            File msgfile = new File(filePath + "/kkpush_share");
            //已经有文件
            if (msgfile.exists() && msgfile.length() > 0) {
                return appendRecord(msgfile, msgContent);

            } else
            //没有就新建
            {
                // A missing or empty file is replaced by a single line holding this value, so the
                // first record is never reported as a duplicate.
                writeLine(msgfile, msgContent);
            }

        }
        return false;
    }

    /**
     * 确保存储文件夹存在
     */
    private static void ensureDirectory(String filePath) {
        File filedir = new File(filePath);
        if (!filedir.exists()) {
            filedir.mkdirs();
        }
    }

    private static void writeLine(File file, String msgContent) {
        StringBuffer sb = new StringBuffer();
        sb.append(msgContent).append("\n");
        FileOutputStream fos = null;
        try {
            //覆盖写
            fos = new FileOutputStream(file);
            fos.write(sb.toString().getBytes());
            fos.flush();
        } catch (Exception e) {
            // Frame zero of a fresh Throwable is this method itself, so the report names this file
            // and the line where the Throwable was created.
            StackTraceElement stackTrace = new Throwable().getStackTrace()[0];
            Analytics.reportError(stackTrace.getFileName() + ":" + stackTrace.getLineNumber(),
                    e.toString(), "error_report_other", "error_report_other_push");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    StackTraceElement stackTrace = new Throwable().getStackTrace()[0];
                    Analytics.reportError(stackTrace.getFileName() + ":" + stackTrace.getLineNumber(),
                            e.toString(), "error_report_other", "error_report_other_push");
                }
            }
        }
    }

    private static boolean appendRecord(File file, final String msgContent) {
        FileInputStream ins = null;
        FileOutputStream fos = null;
        try {
            // The buffer is sized to the whole file, which stays small because appendRecord keeps
            // it to at most four lines.
            byte[] defBytes = new byte[(int) file.length()];
            ins = new FileInputStream(file);
            int readLength = ins.read(defBytes, 0, defBytes.length);
            if (-1 != readLength) {
                String contentStr = new String(defBytes, "UTF-8");
                if (!TextUtils.isEmpty(contentStr)) {
                    // split drops trailing empty strings, so the content a\nb\n yields two
                    // entries.
                    String[] strs = contentStr.split("\n");
                    //循环去重
                    if (containsIgnoreCase(strs, msgContent)) {
                        return true;
                    }
                    //只保留前三条
                    StringBuffer sb = new StringBuffer();
                    // With three or more lines, only the first three survive and the new value
                    // takes the fourth slot. For example, a,b,c,d plus e becomes a,b,c,e, so the
                    // oldest three stay and the last line rotates.
                    if (strs.length >= MAX_LINES) {
                        for (int i = 0; i < MAX_LINES; i++) {
                            sb.append(strs[i]).append("\n");
                        }
                    } else {
                        //少于三条时保留全部
                        sb.append(contentStr);
                    }
                    //在尾部添加新
                    sb.append(msgContent).append("\n");
                    //覆盖写
                    fos = new FileOutputStream(file);
                    fos.write(sb.toString().getBytes());
                    fos.flush();
                }
            }
        } catch (Exception e) {
            StackTraceElement stackTrace = new Throwable().getStackTrace()[0];
            Analytics.reportError(stackTrace.getFileName() + ":" + stackTrace.getLineNumber(),
                    e.toString(), "error_report_other", "error_report_other_push");
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (ins != null) {
                    ins.close();
                }
            } catch (IOException e) {
                StackTraceElement stackTrace = new Throwable().getStackTrace()[0];
                Analytics.reportError(stackTrace.getFileName() + ":" + stackTrace.getLineNumber(),
                        e.toString(), "error_report_other", "error_report_other_push");
            }
        }
        // Reached after a successful append, an empty read or any reported error; only a duplicate
        // returns true.
        return false;
    }

    private static boolean containsIgnoreCase(String[] strs, String msgContent) {
        for (String str : strs) {
            if (str.equalsIgnoreCase(msgContent)) {
                return true;
            }
        }
        return false;
    }
}
