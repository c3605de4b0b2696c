/* Stand-in for the signing-check SDK's com.sdk.security.sign.PackageHasher (not served by any registry):
   only the member the app calls, written from its caller (SignatureLogger). */
package com.sdk.security.sign;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

public class PackageHasher {

	/** SHA-1 (hex) of the first signing certificate read from the package's APK file; "" if unknown. */
	public static String getApkSignature(Context context, String packageName) {
		try {
			PackageManager pm = context.getPackageManager();
			String apk = pm.getApplicationInfo(packageName, 0).sourceDir;
			PackageInfo info = pm.getPackageArchiveInfo(apk, PackageManager.GET_SIGNATURES);
			if (info == null || info.signatures == null || info.signatures.length == 0) return "";
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(info.signatures[0].toByteArray()))
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
