package com.kk.download;

/**
 * Binary patches need a native patch library, which this build does not ship: isSupported() is
 * false, so PackageDownloadTask always fetches the full package.
 */
class PatchUtil {

	static boolean isSupported() {
		return false;
	}

	/** 0 when the patch was applied; never the case without the native library. */
	static int applyPatch(String oldPath, String newPath, String patchPath) {
		// Any value but 0 means failure, and this always returns -1.
		return -1;
	}
}
