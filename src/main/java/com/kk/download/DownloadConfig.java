/*
 * Tracks package downloads by resource name and relays their events to a caller's callback on the
 * main thread. download() fills a DownloadInfo, adds the name to the shared waiting list and task
 * map, and starts a PackageDownloadTask with a Forwarder around the callback. The Forwarder takes
 * the name off the list when the response arrives, off the map on cancel, and off both on finish.
 * It posts each event to the main looper. pause() only raises the info's cancelled flag.
 */
package com.kk.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kk.download.PackageDownloadTask.DownloadInfo;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Package downloads keyed by resource name: the waiting list and the task map are shared, and the
 * callback of each download runs on the main thread.
 */
public class DownloadConfig {
	/**
	 * Holds a name from download() until the Forwarder reports a response or the finish.
	 */
	static final List<String> waitingQueue = Collections.synchronizedList(new LinkedList<String>());
	/**
	 * Holds a name from download() until cancel or finish. isDownloading() checks its presence, so
	 * an entry here blocks a second download of the same name.
	 */
	static final Map<String, DownloadInfo> downloadingTasks = new ConcurrentHashMap<String, DownloadInfo>();
	/**
	 * Bound to the main looper, so every posted callback runs on the UI thread, whatever thread
	 * reports the event.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public interface DownloadCallback {
		void onDownloadWaiting(DownloadInfo info);
		void onDownloadStart(DownloadInfo info, DownloadRequest.DownloadResponse response);
		void onDownloadStep(DownloadInfo info, int step);
		void onDownloadPreparePause(DownloadInfo info);
		void onDownloadPaused(DownloadInfo info);
		void onDownloadRemoveOldFile(DownloadInfo info);
		void onDownloadFinished(DownloadInfo info, boolean result);
	}

	/** What PackageDownloadTask reports; the forwarder below updates the list and map and posts it on. */
	interface TaskCallback {
		void onResponse(DownloadInfo info, DownloadRequest.DownloadResponse response);
		void onProgress(DownloadInfo info, int progress);
		void onRemoveOldFile(DownloadInfo info);
		void onCancelled(DownloadInfo info);
		void onFinished(DownloadInfo info, boolean success);
	}

	public void download(Context context, String appId, String appKey, String resName, int version,
			int userversion, int localDownloadedSize, String fileDir, String filePath, Object options,
			final DownloadCallback callback) {
		// Returns without any callback when an argument is missing or the name is already in the
		// map.
		if (context == null || TextUtils.isEmpty(resName) || callback == null || isDownloading(resName)) return;
		final DownloadInfo info = new DownloadInfo();
		info.id = appId;
		// appKey is stored in info.url, and version and userversion in type and flags;
		// localDownloadedSize becomes the starting progress.
		info.url = appKey;
		info.name = resName;
		info.type = version;
		info.flags = userversion;
		info.progress = localDownloadedSize;
		info.directory = fileDir;
		info.targetPath = filePath;
		// For example, filePath a/b.zip gives tempPath a/b.zip.tmp.
		info.tempPath = filePath + ".tmp";
		info.extra = options;
		// Both entries are made before the task starts, so a second call for the same name already
		// stops at the guard above.
		waitingQueue.add(resName);
		downloadingTasks.put(resName, info);
		post(new Runnable() { public void run() { callback.onDownloadWaiting(info); } });
		// THREAD_POOL_EXECUTOR lets downloads of different names run side by side.
		new PackageDownloadTask(context, info, new Forwarder(callback))
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void pause(String resName, final DownloadCallback callback) {
		final DownloadInfo info = downloadingTasks.get(resName);
		if (info == null || callback == null) return;
		// This only asks for a pause: the entry stays in the map until the task reports
		// onCancelled or onFinished.
		info.cancelled = true;
		post(new Runnable() { public void run() { callback.onDownloadPreparePause(info); } });
	}

	public static boolean isDownloading(String resName) {
		// The null check is needed because ConcurrentHashMap.containsKey throws on a null key.
		return resName != null && downloadingTasks.containsKey(resName);
	}

	/** The shared synchronized list: hold its lock while iterating. */
	public static List<String> getWaitingList() {
		return waitingQueue;
	}

	public static List<String> getDownloadingKeys() {
		// Returns a copy, so callers can iterate it without a lock while tasks come and go.
		return new LinkedList<String>(downloadingTasks.keySet());
	}

	public static Object getExtra(String resName) {
		DownloadInfo info = downloadingTasks.get(resName);
		// Gives null both for an unknown name and for a download whose extra is null.
		return info == null ? null : info.extra;
	}

	public static void setExtra(String resName, Object extra) {
		DownloadInfo info = downloadingTasks.get(resName);
		if (info != null) info.extra = extra;
	}

	private static void post(Runnable r) {
		handler.post(r);
	}

	private static class Forwarder implements TaskCallback {
		private final DownloadCallback callback;

		Forwarder(DownloadCallback callback) {
			this.callback = callback;
		}

		public void onResponse(final DownloadInfo info, final DownloadRequest.DownloadResponse response) {
			// Once the server has answered, the download is no longer waiting.
			waitingQueue.remove(info.name);
			post(new Runnable() { public void run() { callback.onDownloadStart(info, response); } });
		}

		public void onProgress(final DownloadInfo info, final int progress) {
			post(new Runnable() { public void run() { callback.onDownloadStep(info, progress); } });
		}

		public void onRemoveOldFile(final DownloadInfo info) {
			post(new Runnable() { public void run() { callback.onDownloadRemoveOldFile(info); } });
		}

		public void onCancelled(final DownloadInfo info) {
			// Only the map entry is removed here; onFinished removes the name from both.
			downloadingTasks.remove(info.name);
			post(new Runnable() { public void run() { callback.onDownloadPaused(info); } });
		}

		public void onFinished(final DownloadInfo info, final boolean success) {
			waitingQueue.remove(info.name);
			downloadingTasks.remove(info.name);
			post(new Runnable() { public void run() { callback.onDownloadFinished(info, success); } });
		}
	}
}
