/*
 * Deletes a file or directory tree on the AsyncTask thread pool. Meanwhile its key is kept in a
 * shared list, so a second request for the same key is ignored.
 */
package com.kk.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Removes a downloaded file off the main thread; the key stays listed until the removal has ended,
 * and the listener hears of it on the main thread.
 */
public class FileDeleteTask {
	private static final List<String> running = Collections.synchronizedList(new LinkedList<String>());
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public interface FileDeleteListener {
		void onDeleteWaiting(String key);
		void onDeleteStart(String key);
		void onDeleteFinished(String key, boolean result);
	}

	public static boolean isDeleting(String key) {
		return running.contains(key);
	}

	public static List<String> getDeletions() {
		// Copied under the list's own lock, as iterating a synchronized list requires.
		synchronized (running) {
			return new LinkedList<String>(running);
		}
	}

	public void delete(Context context, final String key, final String filePath, final FileDeleteListener listener) {
		if (key == null || isDeleting(key)) return;
		running.add(key);
		// Called directly on the caller's thread; start and finish are posted to the main looper.
		listener.onDeleteWaiting(key);
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			public void run() {
				handler.post(new Runnable() { public void run() { listener.onDeleteStart(key); } });
				File file = new File(filePath);
				// A file that is already gone counts as deleted.
				final boolean ok = !file.exists() || FileUtil.deleteFile(file);
				// Removed before the finish is posted, so isDeleting(key) is already false inside
				// onDeleteFinished.
				running.remove(key);
				handler.post(new Runnable() { public void run() { listener.onDeleteFinished(key, ok); } });
			}
		});
	}
}
