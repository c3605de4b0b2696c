/*
 * Turns the stages of a file deletion into local broadcasts, one action per stage, so any screen
 * registered for them can follow a deletion by resource name. DownloadUtils.deleteDict hands a new
 * instance to FileDeleteTask for each delete it starts.
 */
package com.kk.yingyu100.download;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.kk.download.FileDeleteTask;
import com.kk.yingyu100.utils.AppConfig;

/**
 * Relays file delete events as local broadcasts. Every event carries the resource name under
 * "param_delete_param", and the finished event also carries the result flag.
 */
public class DeleteBroadcaster implements FileDeleteTask.FileDeleteListener{

	@Override
	public void onDeleteWaiting(String resName) {	
		Intent intent = new Intent("com.kk.yingyu100.action.broadcast_delete_waiting");
		intent.putExtra("param_delete_param", resName);
		// LocalBroadcastManager delivers only inside this process, so receivers must register
		// through the same manager, not through a Context.
		LocalBroadcastManager.getInstance(AppConfig.context).sendBroadcast(intent);
	}

	@Override
	public void onDeleteStart(String resName) {
		Intent intent = new Intent("com.kk.yingyu100.action.broadcast_delete_start");
		intent.putExtra("param_delete_param", resName);
		LocalBroadcastManager.getInstance(AppConfig.context).sendBroadcast(intent);
	}

	@Override
	public void onDeleteFinished(String resName, boolean result) {
		Intent intent = new Intent("com.kk.yingyu100.action.broadcast_delete_finished");
		intent.putExtra("param_delete_param", resName);
		intent.putExtra("param_delete_result", result);
		LocalBroadcastManager.getInstance(AppConfig.context).sendBroadcast(intent);
	}

}
