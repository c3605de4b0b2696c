package com.kk.download;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;

/** File helpers of the package downloader. */
class FileUtil {

	/** The last path segment of a URL, without its query. */
	static String getFileName(String url) {
		String path = url;
		int query = path.indexOf('?');
		if (query >= 0) path = path.substring(0, query);
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** Lower-case hex MD5 of a file, or "" when it cannot be read. */
	static String getFileMd5(Context context, String path) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(path);
			byte[] buf = new byte[32 * 1024];
			// Read in 32 KB blocks, so a large file is never held in memory whole.
			for (int n; (n = in.read(buf)) != -1; ) md.update(buf, 0, n);
			in.close();
			StringBuilder hex = new StringBuilder();
			// Two digits per byte, 32 characters in all; & 0xff keeps negative bytes from
			// sign-extending.
			for (byte b : md.digest()) hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** Deletes a file or a whole directory tree. */
	static boolean deleteFile(File file) {
		// listFiles() is null for a plain file, which ends the recursion. Children's results are
		// ignored; a child left behind makes the directory's own delete fail.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) deleteFile(child);
		}
		return file.delete();
	}

	/** Opens a file for writing from the given position on. */
	static RandomAccessFile openForWrite(Context context, String path, long pos) throws IOException {
		RandomAccessFile file = new RandomAccessFile(path, "rw");
		// "rw" creates a missing file. The length changes only when something is written.
		file.seek(pos);
		return file;
	}
}
