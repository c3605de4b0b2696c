/*
 * Reads an installed package's signing certificates from PackageManager, and turns bytes into a
 * lowercase MD5 hex string; failures are reported to Analytics and come back as null.
 */
package com.kk.yingyu100.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.kk.yingyu100.stats.Analytics;

import java.security.MessageDigest;

public class SignatureUtil {

    /**
     * Returns null for a null or empty name and for a package that isn't installed; otherwise it
     * returns PackageInfo.signatures.
     */
    public static Signature[] getPackageSignatures(Context context, String packageName) {
        Signature[] signatures = null;
        if (!TextUtils.isEmpty(packageName)) {
            PackageManager packageManager = context.getPackageManager();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName,
                        PackageManager.GET_SIGNATURES);
                if (packageInfo != null) {
                    signatures = packageInfo.signatures;
                }
            } catch (PackageManager.NameNotFoundException e) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
        Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(),
            e.toString(), "error_report_other",
            "error_other_utils");
            }
        }
        return signatures;
    }

    /**
     * Gives 32 lowercase hex characters for MD5's 16-byte digest, or null if any exception occurs.
     */
    public static String md5Hex(byte[] input) {
        final char[] hexDigits = {
                '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        String result;
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(input);
            byte[] b = mdTemp.digest();
            char[] buffer = new char[b.length * 2];
            for (int i = 0; i < b.length; i++) {
                byte b0 = b[i];
                // The mask is needed because >>> first widens the signed byte: 0xA7 becomes
                // 0xFFFFFFA7, >>> 4 gives 0x0FFFFFFA, and & 0xf leaves 0xA, so the pair written is
                // "a7".
                buffer[i * 2] = hexDigits[(b0 >>> 4) & 0xf];
                buffer[i * 2 + 1] = hexDigits[b0 & 0xf];
            }
            result = new String(buffer);
        } catch (Exception e) {
            result = null;
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(),
                    e.toString(), "error_report_other",
                    "error_other_utils");
        }
        return result;
    }

}
