/* Stand-in for the install SDK's com.app.install.util.ApkInstaller (not served by any registry):
   only the member the app calls, written from its caller (service.ApkDownloader). */
package com.app.install.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class ApkInstaller {

	/** Hands a downloaded APK to the system package installer. */
	public static void install(Context context, File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
