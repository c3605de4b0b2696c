/*
 * Reports the app's own signing identity as one analytics event. The event carries the package
 * name and debug flag, followed by one bracket per signature whose MD5 hex is non-empty, each
 * paired with the APK signature from PackageHasher. No event is sent when no signatures are found.
 */
package com.kk.yingyu100.service;

import android.content.Context;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.sdk.security.sign.PackageHasher;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.LogUtils;
import com.kk.yingyu100.utils.SignatureUtil;

/**
 * 签名记录，不宜太频繁
 *
 */
public class SignatureLogger {

    public static void logSignature(Context context) {

        String packageName = context.getPackageName();
        Signature[] sigs = SignatureUtil.getPackageSignatures(context, packageName);
        if (sigs == null || sigs.length == 0)
            return;
        String apkSig = PackageHasher.getApkSignature(context, packageName);
        String packageInfo = packageName + "(Debug: " + LogUtils.isDebug() + ")";
        for (int i = 0; i < sigs.length; i++) {
            String sigCode = SignatureUtil.md5Hex(sigs[i].toByteArray());
            if (!TextUtils.isEmpty(sigCode)) {
                // Two signatures give name(Debug: false) [h1: s] [h2: s], with the same APK
                // signature repeated.
                packageInfo += " [" +sigCode + ": " + apkSig + "]";
            }
        }
        Analytics.onEventWithParam(context, "package_signature4",
                "package_info", packageInfo);
    }
}
