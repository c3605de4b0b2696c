/*
 * Answers connectivity questions from the active network reported by ConnectivityManager. Every
 * method follows one path: fetch the service from the given Context, and treat a missing manager
 * or no active network as not connected. It then reads isConnected, getType or getSubtype. Any
 * caught exception is reported to Analytics with this file's name and line and turned into false
 * or -1. The type tests compare against ConnectivityManager's TYPE_WIFI, TYPE_MOBILE and
 * TYPE_ETHERNET.
 */
package com.kk.yingyu100.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.kk.yingyu100.stats.Analytics;

public class NetworkUtil
{
    /**
     * True only when an active network exists and reports itself connected; the transport type is
     * not considered.
     */
    public static boolean isNetworkConnected(Context ctx)
    {
        try
        {
            ConnectivityManager manager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null)
            {
                return false;
            }
            NetworkInfo netInfo = manager.getActiveNetworkInfo();
            if (netInfo == null)
            {
                return false;
            }
            return netInfo.isConnected();
        }
        catch (Exception e)
        {
            // Element 0 of a new Throwable's stack is the line that created it, giving this file
            // and line for the error report.
            StackTraceElement stack = new Throwable().getStackTrace()[0];
            Analytics.reportError(stack.getFileName()+":"+stack.getLineNumber(),e.toString(),"error_report_other","error_other_utils");
        }
        return false;
    }

    /**
     * A connected active network of any type other than TYPE_WIFI falls through to the final
     * false, as does a caught exception.
     */
    public static boolean isWifiConnected(Context ctx)
    {
        try
        {
            ConnectivityManager manager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null)
            {
                return false;
            }
            NetworkInfo netInfo = manager.getActiveNetworkInfo();
            if (netInfo == null)
            {
                return false;
            }
            if (!netInfo.isConnected())
            {
                return false;
            }
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI)
            {
                return true;
            }
        }
        catch (Exception e)
        {
            StackTraceElement stack = new Throwable().getStackTrace()[0];
            Analytics.reportError(stack.getFileName()+":"+stack.getLineNumber(),e.toString(),"error_report_other","error_other_utils");
        }

        return false;
    }

    /**
     * Same checks as isWifiConnected, matching TYPE_MOBILE instead.
     */
    public static boolean isMobileConnected(Context ctx)
    {
        try
        {
            ConnectivityManager manager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null)
            {
                return false;
            }
            NetworkInfo netInfo = manager.getActiveNetworkInfo();
            if (netInfo == null)
            {
                return false;
            }
            if (!netInfo.isConnected())
            {
                return false;
            }
            if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE)
            {
                return true;
            }
        }
        catch (Exception e)
        {
            StackTraceElement stack = new Throwable().getStackTrace()[0];
            Analytics.reportError(stack.getFileName()+":"+stack.getLineNumber(),e.toString(),"error_report_other","error_other_utils");
        }

        return false;
    }

    /**
     * Private variant of the same check, for TYPE_ETHERNET.
     */
    private static boolean isEthernetConnected(Context ctx)
    {
        try
        {
            ConnectivityManager manager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null)
            {
                return false;
            }
            NetworkInfo netInfo = manager.getActiveNetworkInfo();
            if (netInfo == null)
            {
                return false;
            }
            if (!netInfo.isConnected())
            {
                return false;
            }
            if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET)
            {
                return true;
            }
        }
        catch (Exception e)
        {
            StackTraceElement stack = new Throwable().getStackTrace()[0];
            Analytics.reportError(stack.getFileName()+":"+stack.getLineNumber(),e.toString(),"error_report_other","error_other_utils");
        }

        return false;
    }

    /**
     * Returns the active network's ConnectivityManager TYPE_* value. It returns -1 when there is
     * no manager, no active network, the network is not connected, or an exception is caught.
     * Example: a connected Wi-Fi network gives TYPE_WIFI (1).
     */
    public static int getNetworkType(Context ctx)
    {
        int res = -1;
        try
        {
            ConnectivityManager manager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null)
            {
                return -1;
            }
            NetworkInfo netInfo = manager.getActiveNetworkInfo();
            if (netInfo == null)
            {
                return -1;
            }
            if (!netInfo.isConnected())
            {
                return -1;
            }
            res = netInfo.getType();
        }
        catch (Exception e)
        {
            StackTraceElement stack = new Throwable().getStackTrace()[0];
            Analytics.reportError(stack.getFileName()+":"+stack.getLineNumber(),e.toString(),"error_report_other","error_other_utils");
            res = -1;
        }
        return res;
    }

    /**
     * Returns the active network's subtype, which for mobile networks is a TelephonyManager
     * NETWORK_TYPE_* value; the -1 cases are the same as in getNetworkType.
     */
    public static int getNetworkSubtype(Context ctx)
    {
        int res = -1;
        try
        {
            ConnectivityManager manager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null)
            {
                return -1;
            }
            NetworkInfo netInfo = manager.getActiveNetworkInfo();
            if (netInfo == null)
            {
                return -1;
            }
            if (!netInfo.isConnected())
            {
                return -1;
            }
            res = netInfo.getSubtype();
        }
        catch (Exception e)
        {
            StackTraceElement stack = new Throwable().getStackTrace()[0];
            Analytics.reportError(stack.getFileName()+":"+stack.getLineNumber(),e.toString(),"error_report_other","error_other_utils");
            res = -1;
        }
        return res;
    }

}
