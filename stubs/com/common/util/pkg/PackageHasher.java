/* Stand-in for the utility SDK's com.common.util.pkg.PackageHasher (not served by any registry):
   only the member the app calls, written from its caller (PushMessageHelper). */
package com.common.util.pkg;

import android.content.Context;

public class PackageHasher {

	/** The installed version code of a package, 0 when it is not installed. */
	public static int getVersionCode(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}
}
