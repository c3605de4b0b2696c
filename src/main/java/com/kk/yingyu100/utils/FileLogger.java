/*
 * Mirrors Android logcat calls into dated text files under the app's base directory on external
 * storage. Each level method first forwards to the matching android.util.Log call and returns its
 * result. Only when logEnabled is set and the level is at or above logLevel does it build a
 * bracketed, tab-separated line and hand it to writeEntry. writeEntry picks the day's file and
 * rotates it once it reaches MAX_LOG_FILE_SIZE_IN_MB, then appendToFile appends the line in UTF-8.
 * logEnabled is decided by the static initializer and again by setLogFolder; both need external
 * storage mounted and writable. The level methods are synchronized on the class, and the file-name
 * formatters are also guarded by lock.
 */
package com.kk.yingyu100.utils;

import android.os.Environment;
import android.util.Log;

import com.kk.yingyu100.stats.Analytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志输出到本地文件
 */
public class FileLogger
{
    /**
     * Rotation threshold, compared against the file length in whole megabytes truncated by integer
     * division.
     */
    private static final int MAX_LOG_FILE_SIZE_IN_MB = 128;

    private static final int MAX_LOG_COUNT = 50;

    private static final int MAX_LOG_DEPTH = 5;

    public static final int LOG_VERBOSE = android.util.Log.VERBOSE;
    public static final int LOG_DEBUG = android.util.Log.DEBUG;
    public static final int LOG_INFO = android.util.Log.INFO;
    public static final int LOG_WARN = android.util.Log.WARN;
    public static final int LOG_ERROR = android.util.Log.ERROR;
    public static final int LOG_ASSERT = android.util.Log.ASSERT;

    /**
     * Day files are named logDir + "/wccp_" + yyyyMMdd + ".txt"; the leading slash joins the name
     * onto logDir.
     */
    private static final String LOG_FILE_PREFIX = "/wccp_";

    private static final String LOG_FILE_EXTENSION = ".txt";

    private static final String VERBOSE_PREFIX = "[verbose]\t";
    private static final String DEBUG_PREFIX = "[debug]\t";
    private static final String INFO_PREFIX = "[info]\t";
    private static final String WARN_PREFIX = "[warn]\t";
    private static final String ERROR_PREFIX = "[error]\t";
    private static final String ASSERT_PREFIX = "[assert]\t";

    private static final char OPEN_BRACKET = '[';
    private static final char CLOSE_BRACKET = ']';
    private static final char TAB_CHAR = '\t';
    /**
     * Entries and stack-trace lines end with CRLF whatever the platform line separator is.
     */
    private static final String NEWLINE = "\r\n";

    /**
     * Set to true only when storage was mounted, the base directory was writable and the log
     * directory existed or was created. While false, messages reach logcat only.
     */
    private static boolean logEnabled = false;

    private static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HHmmss");

    /**
     * Messages below this threshold skip the file but still reach logcat. For example, after
     * setLogLevel(LOG_INFO), debug compares DEBUG (3) < INFO (4) and returns early, while warn (5)
     * is written.
     */
    private static int logLevel = LOG_VERBOSE; // just like Android's log level

    /**
     * Guards DATE_FORMAT and TIME_FORMAT in writeEntry, because a SimpleDateFormat instance is not
     * safe for concurrent use.
     */
    public static String lock = "DEBUG_LOCK";

    private static String logFolder = "/log";

    /**
     * Absolute log directory; it is assigned only when external storage is mounted and stays null
     * otherwise.
     */
    private static String logDir;

    public static int getLogLevel()
    {
        return logLevel;
    }

    public static void setLogLevel(int level)
    {
        logLevel = level;
    }

    public static String getLogFolder()
    {
        return logFolder;
    }

    /**
     * Changing the folder recomputes logDir and re-runs the storage checks. Only the unmounted
     * case sets logEnabled to false. If storage is mounted but the base directory is not writable,
     * or the folder cannot be created, logEnabled keeps its previous value while logDir already
     * points at the new folder.
     */
    public static void setLogFolder(String folderName)
    {
        logFolder = folderName;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            logDir = AppConfig.getBaseDir() + logFolder;
            File sdcardRoot = new File(AppConfig.getBaseDir());
            if (sdcardRoot.canWrite())
            {
                if (ensureDirectory(logDir))
                {
                    logEnabled = true;
                }
            }
        }
        else
        {
            logEnabled = false;
        }
    }

    /**
     * Runs once when the class loads, using the default "/log" folder, so file output can start
     * without any setLogFolder call.
     */
    static
    {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            logDir = AppConfig.getBaseDir() + logFolder;
            File sdcardRoot = new File(AppConfig.getBaseDir());
            if (sdcardRoot.canWrite())
            {
                if (ensureDirectory(logDir))
                {
                    logEnabled = true;
                }
            }
        }
        else
        {
            logEnabled = false;
        }
    }

    private FileLogger()
    {
    }

    /**
     * The day's file is measured first. Once it reaches the limit it is renamed with an HHmmss
     * suffix, and the append that follows then creates a new empty file under the original day
     * name.
     */
    private static void writeEntry(Date timestamp, String entry)
    {
        String dateStr;
        String timeStr;
        synchronized (lock)
        {
            dateStr = DATE_FORMAT.format(timestamp);
        }
        String filename = logDir + LOG_FILE_PREFIX + dateStr + LOG_FILE_EXTENSION;
        File file = new File(filename);
        // File.length() is 0 for a missing file, so the first entry of a day does not rotate.
        // Example: 134217728 bytes / 1024 / 1024 = 128, which rotates; 134217727 bytes gives 127
        // and keeps appending.
        long fileSizeInMB = file.length() / 1024 / 1024;
        if (fileSizeInMB >= FileLogger.MAX_LOG_FILE_SIZE_IN_MB)
        {
            synchronized (lock)
            {
                timeStr = TIME_FORMAT.format(timestamp);
            }
            String newFilename = logDir + LOG_FILE_PREFIX + dateStr + "_" + timeStr + LOG_FILE_EXTENSION;
            file.renameTo(new File(newFilename));
        }
        appendToFile(filename, entry);
    }
    
    /**
     * Entry layout is [verbose], tab, [timestamp], tab, [tag], tab, [msg], then CRLF. The
     * timestamp comes from the same Date that writeEntry uses to pick the file name, so an entry
     * and its file agree on the day.
     */
    public static synchronized int verbose(String tag, String msg)
    {
        int res;
        res = Log.v(tag, msg);
        
        if (!logEnabled)
        {
            return res;
        }
        // The level check runs after the logcat call, so logLevel filters only what goes to the
        // file.
        if (LOG_VERBOSE < logLevel)
        {
            return res;
        }
        
        Date timestamp = new Date();
        String logStr = VERBOSE_PREFIX +
            OPEN_BRACKET + TIMESTAMP_FORMAT.format(timestamp) + CLOSE_BRACKET +
            TAB_CHAR +
            OPEN_BRACKET + tag + CLOSE_BRACKET +
            TAB_CHAR +
            OPEN_BRACKET + msg + CLOSE_BRACKET +
            NEWLINE;
        writeEntry(timestamp, logStr);
        
        return res;
    }

    /**
     * Same layout as the two-argument form, followed by the throwable's stack trace as indented by
     * getStackTraceString; a null tr adds nothing after the message line.
     */
    public static synchronized int verbose(String tag, String msg, Throwable tr)
    {
        int res;
        res = Log.v(tag, msg, tr);
        
        if (!logEnabled)
        {
            return res;
        }
        if (LOG_VERBOSE < logLevel)
        {
            return res;
        }
        
        StringBuilder logStr = new StringBuilder();
        logStr.append(VERBOSE_PREFIX);
        Date timestamp = new Date();
        logStr.append(OPEN_BRACKET).append(TIMESTAMP_FORMAT.format(timestamp)).append(CLOSE_BRACKET);
        logStr.append(TAB_CHAR);
        logStr.append(OPEN_BRACKET).append(tag).append(CLOSE_BRACKET);
        logStr.append(TAB_CHAR);
        int tabCount = logStr.length();
        logStr.append(OPEN_BRACKET).append(msg).append(CLOSE_BRACKET);
        logStr.append(NEWLINE);
        logStr.append(getStackTraceString(tabCount, tr));
        
        writeEntry(timestamp, logStr.toString());
        
        return res;
    }

    /**
     * Same flow as verbose, with DEBUG as the threshold level and the [debug] prefix.
     */
    public static synchronized int debug(String tag, String msg)
    {
        int res;
        res = Log.d(tag, msg);
        
        if (!logEnabled)
        {
            return res;
        }
        if (LOG_DEBUG < logLevel)
        {
            return res;
        }
        
        Date timestamp = new Date();
        String logStr = DEBUG_PREFIX +
            OPEN_BRACKET + TIMESTAMP_FORMAT.format(timestamp) + CLOSE_BRACKET +
            TAB_CHAR +
            OPEN_BRACKET + tag + CLOSE_BRACKET +
            TAB_CHAR +
            OPEN_BRACKET + msg + CLOSE_BRACKET +
            NEWLINE;
        writeEntry(timestamp, logStr);
        
        return res;
    }

    /**
     * Debug entry followed by the indented stack trace of tr.
     */
    public static synchronized int debug(String tag, String msg, Throwable tr)
    {
        int res;
        res = Log.d(tag, msg, tr);
        
        if (!logEnabled)
        {
            return res;
        }
        if (LOG_DEBUG < logLevel)
        {
            return res;
        }
        
        StringBuilder logStr = new StringBuilder();
        logStr.append(DEBUG_PREFIX);
        Date timestamp = new Date();
        logStr.append(OPEN_BRACKET).append(TIMESTAMP_FORMAT.format(timestamp)).append(CLOSE_BRACKET);
        logStr.append(TAB_CHAR);
        logStr.append(OPEN_BRACKET).append(tag).append(CLOSE_BRACKET);
        logStr.append(TAB_CHAR);
        int tabCount = logStr.length();
        logStr.append(OPEN_BRACKET).append(msg).append(CLOSE_BRACKET);
        logStr.append(NEWLINE);
        logStr.append(getStackTraceString(tabCount, tr));
        
        writeEntry(timestamp, logStr.toString());
        
        return res;
    }

    /**
     * Same flow as verbose, checked against INFO and written with the [info] prefix.
     */
    public static synchronized int info(String tag, String msg)
    {
        int res;
        res = Log.i(tag, msg);
        
        if (!logEnabled)
        {
            return res;
        }
        if (LOG_INFO < logLevel)
        {
            return res;
        }
        
        Date timestamp = new Date();
        String logStr = INFO_PREFIX +
            OPEN_BRACKET + TIMESTAMP_FORMAT.format(timestamp) + CLOSE_BRACKET +
            TAB_CHAR +
            OPEN_BRACKET + tag + CLOSE_BRACKET +
            TAB_CHAR +
            OPEN_BRACKET + msg + CLOSE_BRACKET +
            NEWLINE;
        writeEntry(timestamp, logStr);
        
        return res;
    }

    /**
     * Info entry followed by the indented stack trace of tr.
     */
    public static synchronized int info(String tag, String msg, Throwable tr)
    {
        int res;
        res = Log.i(tag, msg, tr);
        
        if (!logEnabled)
        {
            return res;
        }
        if (LOG_INFO < logLevel)
        {
            return res;
        }
        
        StringBuilder logStr = new StringBuilder();
        logStr.append(INFO_PREFIX);
        Date timestamp = new Date();
        logStr.append(OPEN_BRACKET).append(TIMESTAMP_FORMAT.format(timestamp)).append(CLOSE_BRACKET);
        logStr.append(TAB_CHAR);
        logStr.append(OPEN_BRACKET).append(tag).append(CLOSE_BRACKET);
        logStr.append(TAB_CHAR);
        int tabCount = logStr.length();
        logStr.append(OPEN_BRACKET).append(msg).append(CLOSE_BRACKET);
        logStr.append(NEWLINE);
        logStr.append(getStackTraceString(tabCount, tr));
        
        writeEntry(timestamp, logStr.toString());
        
        return res;
    }

    /**
     * Same flow as verbose, checked against WARN and written with the [warn] prefix.
     */
    public static synchronized int warn(String tag, String msg)
    {
        int res;
        res = Log.w(tag, msg);
        
        if (!logEnabled)
        {
            return res;
        }
        if (LOG_WARN < logLevel)
        {
            return res;
        }
        
        Date timestamp = new Date();
        String logStr = WARN_PREFIX +
            OPEN_BRACKET + TIMESTAMP_FORMAT.format(timestamp) + CLOSE_BRACKET +
            TAB_CHAR +
            OPEN_BRACKET + tag + CLOSE_BRACKET +
            TAB_CHAR +
            OPEN_BRACKET + msg + CLOSE_BRACKET +
            NEWLINE;
        writeEntry(timestamp, logStr);
        
        return res;
    }

    /**
     * Warn entry followed by the indented stack trace of tr.
     */
    public static synchronized int warn(String tag, String msg, Throwable tr)
    {
        int res;
        res = Log.w(tag, msg, tr);
        
        if (!logEnabled)
        {
            return res;
        }
        if (LOG_WARN < logLevel)
        {
            return res;
        }
        
        StringBuilder logStr = new StringBuilder();
        logStr.append(WARN_PREFIX);
        Date timestamp = new Date();
        logStr.append(OPEN_BRACKET).append(TIMESTAMP_FORMAT.format(timestamp)).append(CLOSE_BRACKET);
        logStr.append(TAB_CHAR);
        logStr.append(OPEN_BRACKET).append(tag).append(CLOSE_BRACKET);
        logStr.append(TAB_CHAR);
        int tabCount = logStr.length();
        logStr.append(OPEN_BRACKET).append(msg).append(CLOSE_BRACKET);
        logStr.append(NEWLINE);
        logStr.append(getStackTraceString(tabCount, tr));
        
        writeEntry(timestamp, logStr.toString());
        
        return res;
    }

    /**
     * Uses tr.getMessage() in the message slot.
     */
    public static synchronized int warn(String tag, Throwable tr)
    {
        int res;
        res = Log.w(tag, tr);
        
        if (!logEnabled)
        {
            return res;
        }
        if (LOG_WARN < logLevel)
        {
            return res;
        }
        
        StringBuilder logStr = new StringBuilder();
        logStr.append(WARN_PREFIX);
        Date timestamp = new Date();
        logStr.append(OPEN_BRACKET).append(TIMESTAMP_FORMAT.format(timestamp)).append(CLOSE_BRACKET);
        logStr.append(TAB_CHAR);
        logStr.append(OPEN_BRACKET).append(tag).append(CLOSE_BRACKET);
        logStr.append(TAB_CHAR);
        int tabCount = logStr.length();
        // A throwable without a message shows as [null], since StringBuilder.append writes "null"
        // for a null String.
        logStr.append(OPEN_BRACKET).append(tr.getMessage()).append(CLOSE_BRACKET);
        logStr.append(NEWLINE);
        logStr.append(getStackTraceString(tabCount, tr));
        
        writeEntry(timestamp, logStr.toString());
        
        return res;
    }

    /**
     * Same flow as verbose, checked against ERROR and written with the [error] prefix.
     */
    public static synchronized int error(String tag, String msg)
    {
        int res;
        res = Log.e(tag, msg);
        
        if (!logEnabled)
        {
            return res;
        }
        if (LOG_ERROR < logLevel)
        {
            return res;
        }
        
        Date timestamp = new Date();
        String logStr = ERROR_PREFIX +
            OPEN_BRACKET + TIMESTAMP_FORMAT.format(timestamp) + CLOSE_BRACKET +
            TAB_CHAR +
            OPEN_BRACKET + tag + CLOSE_BRACKET +
            TAB_CHAR +
            OPEN_BRACKET + msg + CLOSE_BRACKET +
            NEWLINE;
        writeEntry(timestamp, logStr);
        
        return res;
    }

    /**
     * Error entry followed by the indented stack trace of tr.
     */
    public static synchronized int error(String tag, String msg, Throwable tr)
    {
        int res;
        res = Log.e(tag, msg, tr);
        
        if (!logEnabled)
        {
            return res;
        }
        if (LOG_ERROR < logLevel)
        {
            return res;
        }
        
        StringBuilder logStr = new StringBuilder();
        logStr.append(ERROR_PREFIX);
        Date timestamp = new Date();
        logStr.append(OPEN_BRACKET).append(TIMESTAMP_FORMAT.format(timestamp)).append(CLOSE_BRACKET);
        logStr.append(TAB_CHAR);
        logStr.append(OPEN_BRACKET).append(tag).append(CLOSE_BRACKET);
        logStr.append(TAB_CHAR);
        int tabCount = logStr.length();
        logStr.append(OPEN_BRACKET).append(msg).append(CLOSE_BRACKET);
        logStr.append(NEWLINE);
        logStr.append(getStackTraceString(tabCount, tr));
        
        writeEntry(timestamp, logStr.toString());
        
        return res;
    }

    /**
     * Delegates to the three-argument wtf with no throwable.
     */
    public static int wtf(String tag, String msg)
    {
        return wtf(tag, msg, null);
    }

    public static int wtf(String tag, Throwable tr)
    {
        return wtf(tag, tr.getMessage(), tr);
    }

    /**
     * Passes straight to Log.wtf: nothing is written to the log file, and neither logEnabled nor
     * logLevel is checked.
     */
    public static int wtf(String tag, String msg, Throwable tr)
    {
        return Log.wtf(tag, msg, tr);
    }

    /**
     * Renders the throwable's printed stack trace and re-indents it for the file. Example:
     * "java.io.IOException: x" becomes three tabs plus that text. A following "\tat
     * a.B.c(B.java:5)" becomes three tabs, two spaces, then its tab replaced by two spaces, giving
     * four spaces before "at".
     */
    public static String getStackTraceString(int tabCount, Throwable tr)
    {
        if (tr == null)
        {
            return "";
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        String s = sw.toString();

        String[] lines = s.split("\n");

        String tabs = "";
        for (int i=0;i<3;i++)
        {
            tabs += "\t";
        }

        // indentation is fixed; tabCount is not used
        String extraSpaces = "";
        for (int i=0;i<2;i++)
        {
            extraSpaces += " ";
        }

        String res = "";
        // Each line, the first included, is re-terminated with CRLF.
        for (int i=0;i<lines.length;i++)
        {
            String line = lines[i];
            if (i==0)
            {
                res += tabs + line + "\r\n";
            }
            else
            {
                res += tabs + extraSpaces + line.replace("\t", extraSpaces) + "\r\n";
            }
        }
        return res;
    }

    /**
     * Raw logcat passthrough; it is not written to the file.
     */
    public static int println(int priority, String tag, String msg)
    {
        return Log.println(priority, tag, msg);
    }

    /**
     * Returns true when the path already exists or mkdirs succeeds. A failed mkdirs gives false,
     * and so does an exception, which is also reported to Analytics.
     */
    private static boolean ensureDirectory(String dirPath)
    {
        boolean ok = true;
        File file = new File(dirPath);
        if (!file.exists())
        {
            try
            {
                if (!file.mkdirs())
                {
                    ok = false;
                }
            }
            catch (Exception e)
            {
                // Element 0 of a fresh Throwable's stack is this method's own frame, so the report
                // carries this file's name and line.
                StackTraceElement stack = new Throwable().getStackTrace()[0];            
                Analytics.reportError(stack.getFileName()+":"+stack.getLineNumber(),e.toString(),"error_report_other","error_other_utils");
                ok = false;
            }
        }
        return ok;
    }

    /**
     * Opens the file in append mode, so each call adds to the end and creates the file if it is
     * absent. Returns false on any write or close failure.
     */
    private static boolean appendToFile(String filePath, String newContent)
    {
        boolean ok = true;
        OutputStream os = null;
        OutputStreamWriter writer = null;
        try
        {
            os = new FileOutputStream(filePath, true);
            // Text is encoded as UTF-8 regardless of the device's default charset.
            writer = new OutputStreamWriter(os, "UTF8");
            writer.write(newContent);
        }
        catch(Exception e)
        {
            StackTraceElement stack = new Throwable().getStackTrace()[0];            
            Analytics.reportError(stack.getFileName()+":"+stack.getLineNumber(),e.toString(),"error_report_other","error_other_utils");
            ok = false;
        }
        finally
        {
            try
            {
                // The writer is closed before the stream so that its buffered characters are
                // flushed into the stream first.
                if (writer != null)
                {
                    writer.close();
                }
                if (os != null)
                {
                    os.close();
                }
            }
            catch (IOException e)
            {
                StackTraceElement stack = new Throwable().getStackTrace()[0];            
                Analytics.reportError(stack.getFileName()+":"+stack.getLineNumber(),e.toString(),"error_report_other","error_other_utils");
                return false;
            }
        }
        return ok;
    }


}
