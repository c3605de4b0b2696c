/*
 * Reacts only to the end of a word detail voice download. On success it plays the file named by
 * the task URL; on failure it shows a toast saying the audio could not be downloaded.
 */
package com.kk.yingyu100.view;

import com.kk.download.DownloadManager2;
import com.kk.download.DownloadTaskBase.TaskInfo;
import com.kk.yingyu100.R;
import com.kk.yingyu100.utils.UiUtil;

class WordDetailDownloadListener implements DownloadManager2.DownloadListener {
	
	final WordDetailView view;

	WordDetailDownloadListener(WordDetailView view) {
		this.view = view;
	}

	/**
	 * The waiting, start, step, pause and remove callbacks do nothing, so no progress is shown.
	 */
	@Override
	public void onDownloadWaiting(TaskInfo task) {
	}

	@Override
	public void onDownloadStart(TaskInfo task) {
		
	}

	@Override
	public void onDownloadStep(TaskInfo task, int downloadSize) {
		
	}

	@Override
	public void onDownloadPreparePause(TaskInfo task) {
		
	}

	@Override
	public void onDownloadPaused(TaskInfo task) {
		
	}

	@Override
	public void onDownloadRemoveOldFile(TaskInfo task) {
		
	}

	@Override
	public void onDownloadFinished(TaskInfo task, boolean success) {
		if(success) {
			// The task URL is the same one built by buildVoiceUrl, so playback finds the file
			// under that key.
			view.setAudioResource(task.url);
		}
		else {
			UiUtil.showShortToastRes(view.getContext(), R.string.not_audio_download);
		}
		
	}

}
