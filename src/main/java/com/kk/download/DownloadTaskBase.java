/*
 * Runs one HTTP download on an AsyncTask worker. It follows redirects by hand over at most 20
 * connections, streams the body into a .tmp file, then replaces the target with it. Every listener
 * call happens on the worker thread. A pause ends with onDownloadPaused instead of
 * onDownloadFinished.
 */
package com.kk.download;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import com.kk.yingyu100.utils.AppConfig;

/**
 * Fetches one file for DownloadManager2: info.id is the remote URL, info.name the directory for the
 * partial file and info.url the local path the finished file is moved to.
 */
public class DownloadTaskBase extends AsyncTask<Object, Object, Object> {
	private static final int MAX_REDIRECTS = 20;

	public static class TaskInfo {
		public String id;
		public int type;
		public String name;
		public String url;
		public Object extra;
		public volatile boolean paused;
	}

	private final TaskInfo info;
	private final DownloadManager2.DownloadListener listener;

	public DownloadTaskBase(Context context, TaskInfo info, DownloadManager2.DownloadListener listener) {
		this.info = info;
		this.listener = listener;
	}

	@Override
	protected Object doInBackground(Object... params) {
		listener.onDownloadStart(info);
		File target = new File(info.url);
		File temp = new File(info.name, target.getName() + ".tmp");
		boolean ok = false;
		try {
			new File(info.name).mkdirs();
			String url = info.id;
			HttpURLConnection conn;
			int code;
			int redirects = 0;
			do {
				conn = (HttpURLConnection) new URL(AppConfig.serverUrl(url)).openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setInstanceFollowRedirects(false);
				code = conn.getResponseCode();
				// Each reply's Location header becomes the next URL. For example, a 302 then a 200
				// makes two connections; after 20 connections the loop stops with whatever code
				// the last one gave.
				url = conn.getHeaderField("Location");
			} while (++redirects < MAX_REDIRECTS && (code == HttpURLConnection.HTTP_MOVED_PERM
					|| code == HttpURLConnection.HTTP_MOVED_TEMP));
			if (code == HttpURLConnection.HTTP_OK) {
				long length = conn.getContentLength();
				long total = 0;
				InputStream input = conn.getInputStream();
				FileOutputStream output = new FileOutputStream(temp);
				byte[] buffer = new byte[16 * 1024];
				int read;
				// paused is checked before every read, and being volatile, a change made by
				// another thread is seen.
				while (!info.paused && (read = input.read(buffer)) != -1) {
					output.write(buffer, 0, read);
					total += read;
					// Percent of the known length: 40960 of 163840 bytes gives 25. total is a
					// long, so 100 * total does not overflow.
					if (length > 0) listener.onDownloadStep(info, (int) (100 * total / length));
				}
				output.close();
				input.close();
				if (info.paused) {
					temp.delete();
					listener.onDownloadPaused(info);
					return null;
				}
				// getContentLength() is -1 when the size is unknown, and then any complete read
				// counts; otherwise the byte count must match exactly.
				ok = length < 0 || total == length;
			}
			conn.disconnect();
			if (ok) {
				if (target.exists()) {
					listener.onDownloadRemoveOldFile(info);
					target.delete();
				}
				target.getParentFile().mkdirs();
				ok = temp.renameTo(target);
			}
		} catch (Exception e) {
			ok = false;
		}
		// On failure or exception the partial file is removed.
		if (!ok) temp.delete();
		listener.onDownloadFinished(info, ok);
		return null;
	}
}
