/*
 * Thin switch in front of FileLogger. Each method forwards to the matching FileLogger level only
 * while enabled is true, using the fixed tag "LogFileUtil" in the one-argument forms and the
 * caller's tag in the two-argument forms. FileLogger's own storage and level checks still apply
 * after this switch.
 */
package com.kk.yingyu100.utils;

/**
 * 写日志到文件的工具类
 */
public class LogFileUtil
{
    private static final String TAG = "LogFileUtil";
    
    /**
     * Public and mutable, so any code can turn off both the file output and the logcat output
     * routed through this class at once.
     */
    public static boolean enabled = true;

    private LogFileUtil()
    {
    }

    public static void info(String message)
    {
        if (enabled)
        {
            FileLogger.info(TAG, message);
        }
    }
    
    public static void debug(String message )
    {
        if (enabled)
        {
            FileLogger.debug(TAG, message);
        }
    }
    
    public static void error(String message)
    {
        if (enabled)
        {
            FileLogger.error(TAG, message);
        }
    }
    
    public static void verbose(String message)
    {
        if (enabled)
        {
            FileLogger.verbose(TAG, message);
        }
    }
    /**
     * Tagged variants; they let callers keep their own tag while honoring the same enabled switch.
     */
    public static void info(String tag,String message)
    {
        if (enabled)
        {
            FileLogger.info(tag, message);
        }
    }
    
    public static void debug(String tag,String message )
    {
        if (enabled)
        {
            FileLogger.debug(tag, message);
        }
    }
    
    public static void error(String tag,String message)
    {
        if (enabled)
        {
            FileLogger.error(tag, message);
        }
    }
    
    public static void verbose(String tag,String message)
    {
        if (enabled)
        {
            FileLogger.verbose(tag, message);
        }
    }
    
}
