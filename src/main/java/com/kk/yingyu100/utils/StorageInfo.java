package com.kk.yingyu100.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storage volumes a download folder can be put on: the primary external storage and every
 * other volume the system gives the app a files folder on.
 */
public class StorageInfo {

	public static class StoragePath {
		public String path;
		public long availableSize;
		public long totalSize;
		public boolean writable;
	}

	public static List<StoragePath> getStoragePaths(Context context) {
		List<String> roots = new ArrayList<String>();
		roots.add(Environment.getExternalStorageDirectory().getAbsolutePath());
		File[] dirs = context.getExternalFilesDirs(null);
		if (dirs != null) {
			for (File dir : dirs) {
				// getExternalFilesDirs gives null for a volume that is not available now; such a
				// volume is skipped.
				if (dir == null) continue;
				String p = dir.getAbsolutePath();
				int cut = p.indexOf("/Android/data/");
				// The part before "/Android/data/" is the volume root:
				// "/storage/sdcard1/Android/data/<package>/files" gives "/storage/sdcard1".
				String root = cut > 0 ? p.substring(0, cut) : p;
				// Each root is listed once, with the primary one first.
				if (!roots.contains(root)) roots.add(root);
			}
		}
		List<StoragePath> paths = new ArrayList<StoragePath>();
		for (String root : roots) {
			File file = new File(root);
			if (!file.isDirectory()) continue;
			StoragePath sp = new StoragePath();
			sp.path = root;
			try {
				StatFs stat = new StatFs(root);
				sp.availableSize = stat.getAvailableBytes();
				sp.totalSize = stat.getTotalBytes();
			} catch (Exception e) {
				// sizes stay 0 when the volume cannot be read
			}
			sp.writable = file.canWrite();
			paths.add(sp);
		}
		return paths;
	}
}
