/*
 * Wraps the package downloader and the file delete task for book databases: it starts, pauses,
 * queries and deletes work keyed by resource name, and builds paths under AppConfig.getBaseDir(),
 * with downloads in download/ and databases in dict/. startDownload reads the installed version,
 * the stored row and its resume offset, builds DownloadOptions and hands a new DownloadBroadcaster
 * to the downloader, which then keeps the row and the listeners up to date.
 */
package com.kk.yingyu100.download;

import android.content.Context;
import android.text.TextUtils;

import com.kk.download.DownloadConfig;
import com.kk.download.FileDeleteTask;
import com.kk.yingyu100.book.db.BookUtils;
import com.kk.yingyu100.book.db.DictionaryDb;
import com.kk.yingyu100.provider.DownloadDao;
import com.kk.yingyu100.utils.AppConfig;

import java.io.File;
import java.util.List;

public class DownloadUtils {

	/**
	 * Per-download flags that DownloadBroadcaster reads back from the download's extra and puts
	 * into each broadcast.
	 */
	public static class DownloadOptions {
		public boolean inBackground;
		public boolean upgrade;

		public DownloadOptions() {

		}
	}

	/**
	 * 检查当前资源是否在等待队列中
	 * 
	 * @param resName
	 * @return
	 */
	public static boolean isQueued(String resName) {
		List<String> downloads = DownloadConfig.getWaitingList();
		// Holds the list's lock while iterating so the scan does not overlap other code that locks
		// the same list.
		synchronized (downloads) {
			for (String n : downloads) {
				if (n.equals(resName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 检查当前资源是否正在下载
	 * 
	 * @param resName
	 * @return
	 */
	public static boolean isActive(String resName) {
		return DownloadConfig.isDownloading(resName);
	}

	public static int getVersion(String resName) {
		DictionaryDb dictDb = DictionaryDb.getInstance(resName);
		return dictDb.getVersion();
	}

	/**
	 * 下载指定词库
	 * 
	 * @param context
	 * @param resName
	 * @param background
	 */
	public static void startDownload(Context context, String resName, boolean background) {
		// A resource already downloading is left alone, so repeated calls do not start a second
		// download.
		if (isActive(resName)) {
			return;
		}

		int version = getVersion(resName);
		int userversion = getResourceLevel(resName);
		DownloadDao.DownloadInfo info = DownloadDao.getDownloadByName(context, resName);
		String appId = "YOUR_APP_ID";
		String appKey = "YOUR_APP_KEY";
		String fileDir = AppConfig.getBaseDir() + "download/";
		DictionaryDb dictDb = DictionaryDb.getInstance(resName);
		String filePath = AppConfig.getBaseDir() + "dict/" + dictDb.getDbFileName();
		DownloadOptions options = new DownloadOptions();
		options.inBackground = background;
		options.upgrade = hasNewVersion(context, resName);
		DownloadBroadcaster callback = new DownloadBroadcaster();
		DownloadConfig downloader = new DownloadConfig();
		// info.localDownloadedSize is the offset to resume from; DownloadBroadcaster raises it on
		// each step and resets it to 0 after a failed download.
		downloader.download(context, appId, appKey, resName, version, userversion, info.localDownloadedSize, fileDir, filePath, options,
				callback);
	}

	public static void pauseDownload(String resName) {
		DownloadConfig downloader = new DownloadConfig();
		downloader.pause(resName, new DownloadBroadcaster());
	}

	public static boolean needsUpdate(String resName) {
		DictionaryDb dictDb = DictionaryDb.getInstance(resName);
		return dictDb.needsUpgrade();
	}
	
	/**
	 * 检查是否有大版本更新
	 * @param context
	 * @param resName
	 * @return
	 */
	public static boolean hasNewVersion(Context context, String resName) {
		int version = getVersion(resName);
		if (version == 0) { // 首次下载应该不受新版本限制
			return false;
		}
		DownloadDao.DownloadInfo downloadInfo = DownloadDao.getDownloadByName(context, resName);
		// Only a strictly higher server version counts: installed 3 with server 5 gives true, with
		// server 3 gives false.
		if (downloadInfo.serviceVersion > version) {
			return true;
		}

		return false;
	}

	private static int getResourceLevel(String key) {
		return BookUtils.getColumnCount(key);
	}

	public static boolean isDictDeleting(String resName) {
		return FileDeleteTask.isDeleting(resName);
	}

	/**
	 * Deletes the book database of resName off the main thread.
	 */
	public static void deleteDict(Context context, String resName) {
		DictionaryDb dictDb  = DictionaryDb.getInstance(resName);
		String filePath = AppConfig.getBaseDir() + "dict/" + dictDb.getDbFileName();
		// A delete already running for this resource is not started again.
		if (!FileDeleteTask.isDeleting(resName)) {
			FileDeleteTask deleter = new FileDeleteTask();
			deleter.delete(context, resName, filePath, new DeleteBroadcaster());
		}
	}
	
	/**
	 * 目测词典文件是否与服务端文件完整
	 * @param context
	 * @param voicePath
	 * @return
	 */
	public static boolean isFileComplete(Context context, String voicePath) {
		boolean isComplete = false;

		DownloadDao.DownloadInfo downloadInfo = DownloadDao.getDownloadByName(context, voicePath);
		if (!TextUtils.isEmpty(downloadInfo.resourceName)) {
			// 下载文件应该存在
			String downloadUrl = downloadInfo.downloadUrl;
			String fileDir = AppConfig.getBaseDir() + "download/";
			// Takes the part of the URL after the last slash as the file name, so a URL ending in
			// a/b/x.zip maps to download/x.zip; a URL with no slash is used whole.
			String filePath = fileDir + downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
			// Complete means the file exists and is at least as long as the stored downloaded
			// size; an empty resource name, meaning no stored row, gives false.
			isComplete = new File(filePath).exists() && new File(filePath).length() >= downloadInfo.localDownloadedSize;
		}
		return isComplete;
	}

	/**
	 * 检查指定资源是否正在下载
	 * 
	 * @param resName
	 * @return
	 */
	public static boolean isRunning(String resName) {
		return DownloadConfig.isDownloading(resName);
	}

	/**
	 * 将指定资源标记前台
	 * 
	 * @param resName
	 */
	public static void markForeground(String resName) {
		DownloadOptions extra = (DownloadOptions) DownloadConfig.getExtra(resName);
		// The options are changed in place and written back with setExtra, keeping the upgrade
		// flag as it was.
		extra.inBackground = false;
		DownloadConfig.setExtra(resName, extra);
	}

	/**
	 * 获取队列中所有的任务
	 * 
	 * @return
	 */
	public static List<String> getDownloadingList() {
		return DownloadConfig.getDownloadingKeys();
	}
	
	/**
	 * The book databases being deleted.
	 */
	public static List<String> getDictDeletions() {
		return FileDeleteTask.getDeletions();
	}

	/**
	 * 词典文件是否已存在
	 * @param voicePath
	 * @return
	 */
	public static boolean hasDictFile(String voicePath) {
		DictionaryDb dictDb  = DictionaryDb.getInstance(voicePath);
		String filePath = AppConfig.getBaseDir() + "dict/" + dictDb.getDbFileName();
		return new File(filePath).exists();
	}
}
