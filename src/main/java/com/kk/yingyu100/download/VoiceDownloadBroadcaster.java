/*
 * Relays the voice downloader's callbacks as local broadcasts keyed by the voice URL, one action
 * per stage, for screens that track voice downloads; VoiceDownloader passes a new instance when no
 * other listener is given.
 */
package com.kk.yingyu100.download;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.kk.download.DownloadManager2;
import com.kk.download.DownloadTaskBase;
import com.kk.yingyu100.utils.AppConfig;

public class VoiceDownloadBroadcaster implements DownloadManager2.DownloadListener{

	@Override
	public void onDownloadWaiting(DownloadTaskBase.TaskInfo info) {
		Intent intent = new Intent("com.kk.yingyu100.action.broadcast_download_voice_waiting");
		intent.putExtra("param_download_voice_url", info.url);
		// Local broadcasts stay in this process; the URL extra is how a receiver tells downloads
		// apart.
		LocalBroadcastManager.getInstance(AppConfig.context).sendBroadcast(intent);
	}

	@Override
	public void onDownloadStart(DownloadTaskBase.TaskInfo info) {
		Intent intent = new Intent("com.kk.yingyu100.action.broadcast_download_voice_start");
		intent.putExtra("param_download_voice_url", info.url);
		LocalBroadcastManager.getInstance(AppConfig.context).sendBroadcast(intent);
	}

	@Override
	public void onDownloadStep(DownloadTaskBase.TaskInfo info, int step) {
		// Unlike the book download broadcaster, every step is broadcast, with no check that
		// progress has grown.
		Intent intent = new Intent("com.kk.yingyu100.action.broadcast_download_voice_step");
		intent.putExtra("param_download_voice_url", info.url);
		intent.putExtra("param_download_voice_step", step);
		LocalBroadcastManager.getInstance(AppConfig.context).sendBroadcast(intent);
	}

	/**
	 * Pause preparation and old file removal send nothing, so receivers only hear waiting, start,
	 * step, paused and finished.
	 */
	@Override
	public void onDownloadPreparePause(DownloadTaskBase.TaskInfo info) {
		
	}

	@Override
	public void onDownloadPaused(DownloadTaskBase.TaskInfo info) {
		Intent intent = new Intent("com.kk.yingyu100.action.broadcast_download_voice_paused");
		intent.putExtra("param_download_voice_url", info.url);
		LocalBroadcastManager.getInstance(AppConfig.context).sendBroadcast(intent);
	}

	@Override
	public void onDownloadRemoveOldFile(DownloadTaskBase.TaskInfo info) {
		
	}

	@Override
	public void onDownloadFinished(DownloadTaskBase.TaskInfo info, boolean result) {
		Intent intent = new Intent("com.kk.yingyu100.action.broadcast_download_voice_finished");
		intent.putExtra("param_download_voice_url", info.url);
		// Only the finished action carries the result flag.
		intent.putExtra("param_download_voice_result", result);
		LocalBroadcastManager.getInstance(AppConfig.context).sendBroadcast(intent);
	}

}
