/*
 * Receives the package downloader's callbacks for one book database, keeps its DownloadDao row in
 * step with them and rebroadcasts each stage locally with the resource name and the upgrade and
 * background flags. Those flags come from the DownloadOptions that DownloadUtils.startDownload
 * stores as the download's extra, so every handler that casts info.extra relies on that type being
 * there.
 */
package com.kk.yingyu100.download;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.kk.download.DownloadConfig;
import com.kk.download.DownloadRequest;
import com.kk.download.PackageDownloadTask;
import com.kk.yingyu100.book.db.DictionaryDb;
import com.kk.yingyu100.provider.DownloadDao;
import com.kk.yingyu100.utils.AppConfig;

public class DownloadBroadcaster implements DownloadConfig.DownloadCallback {
	/**
	 * 当前下载进度
	 */
	private int maxStep;

	@Override
	public void onDownloadWaiting(PackageDownloadTask.DownloadInfo info) {
		DownloadUtils.DownloadOptions extra = (DownloadUtils.DownloadOptions) info.extra;
		boolean upgrade = extra.upgrade;
		boolean background = extra.inBackground;
		Intent intent = new Intent("com.kk.yingyu100.action.broadcast_download_waiting");
		intent.putExtra("param_download_resname", info.name);
		intent.putExtra("param_download_upgrade", upgrade);
		intent.putExtra("param_download_background", background);
		LocalBroadcastManager.getInstance(AppConfig.context).sendBroadcast(intent);
	}

	@Override
	public void onDownloadStart(PackageDownloadTask.DownloadInfo info, DownloadRequest.DownloadResponse response) {
		String resName = info.name;
		// Stores the server's response before the start broadcast goes out, so receivers of that
		// broadcast already find the updated row.
		ResourceSaver.saveInfo(resName, response);

		DownloadUtils.DownloadOptions extra = (DownloadUtils.DownloadOptions) info.extra;
		boolean upgrade = extra.upgrade;
		boolean background = extra.inBackground;
		Intent intent = new Intent("com.kk.yingyu100.action.broadcast_download_start");
		intent.putExtra("param_download_resname", resName);
		intent.putExtra("param_download_upgrade", upgrade);
		intent.putExtra("param_download_background", background);
		LocalBroadcastManager.getInstance(AppConfig.context).sendBroadcast(intent);
	}

	@Override
	public void onDownloadStep(PackageDownloadTask.DownloadInfo info, int step) {
		// Only a step larger than any this instance has seen is handled; maxStep starts at 0, so
		// for steps 0, 3, 3, 5 only 3 and 5 write progress and broadcast.
		if (step > maxStep) {
			maxStep = step;
			String resName = info.name;
			// Saves info.progress as the downloaded size, which startDownload passes back as the
			// offset when the download is started again.
			DownloadDao.updateLocalDownloadedSize(AppConfig.context, resName, info.progress);
			
			DownloadUtils.DownloadOptions extra = (DownloadUtils.DownloadOptions) info.extra;
			boolean upgrade = extra.upgrade;
			boolean background = extra.inBackground;
			Intent intent = new Intent("com.kk.yingyu100.action.broadcast_download_step");
			intent.putExtra("param_download_resname", resName);
			intent.putExtra("param_download_step", step);
			intent.putExtra("param_download_upgrade", upgrade);
			intent.putExtra("param_download_background", background);
			LocalBroadcastManager.getInstance(AppConfig.context).sendBroadcast(intent);
		}
	}

	@Override
	public void onDownloadPreparePause(PackageDownloadTask.DownloadInfo info) {

	}

	@Override
	public void onDownloadPaused(PackageDownloadTask.DownloadInfo info) {
		DownloadUtils.DownloadOptions extra = (DownloadUtils.DownloadOptions) info.extra;
		boolean upgrade = extra.upgrade;
		boolean background = extra.inBackground;
		String resName = info.name;
		Intent intent = new Intent("com.kk.yingyu100.action.broadcast_download_paused");
		intent.putExtra("param_download_resname", resName);
		// A pause is reported with result false; the downloaded size stored at the last step is
		// left as it is.
		intent.putExtra("param_download_result", false);
		intent.putExtra("param_download_upgrade", upgrade);
		intent.putExtra("param_download_background", background);
		LocalBroadcastManager.getInstance(AppConfig.context).sendBroadcast(intent);
	}

	@Override
	public void onDownloadRemoveOldFile(PackageDownloadTask.DownloadInfo info) {
		String resName = info.name;
		// Closes the open dictionary database of this resource before the downloader removes its
		// old file.
		clearResource(resName);
	}

	@Override
	public void onDownloadFinished(PackageDownloadTask.DownloadInfo info, boolean result) {
		String resName = info.name;
		// Success marks the row as patch-updated; failure resets the downloaded size to 0, so the
		// next startDownload begins from the start of the file.
		if (result) {
			DownloadDao.updatePatchUpdate(AppConfig.context, resName, true);
		} else {
			DownloadDao.updateLocalDownloadedSize(AppConfig.context, resName, 0);
			DownloadDao.updatePatchUpdate(AppConfig.context, resName, false);
		}
		DownloadUtils.DownloadOptions extra = (DownloadUtils.DownloadOptions) info.extra;
		boolean upgrade = extra.upgrade;
		boolean background = extra.inBackground;
		Intent intent = new Intent("com.kk.yingyu100.action.broadcast_download_finished");
		intent.putExtra("param_download_resname", resName);
		intent.putExtra("param_download_result", result);
		intent.putExtra("param_download_upgrade", upgrade);
		intent.putExtra("param_download_background", background);
		LocalBroadcastManager.getInstance(AppConfig.context).sendBroadcast(intent);
	}

	/**
	 * 清除资源：关闭词库数据库
	 * 
	 * @param key
	 */
	private void clearResource(String key) {
		DictionaryDb dictDb = DictionaryDb.getInstance(key);
		dictDb.close();
	}
}
