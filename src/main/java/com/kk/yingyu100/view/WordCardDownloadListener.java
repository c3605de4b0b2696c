/*
 * Reacts only to the end of a word card voice download. On success it plays the file named by the
 * task URL; on failure it shows a toast saying the audio could not be downloaded.
 */
package com.kk.yingyu100.view;

import com.kk.download.DownloadManager2;
import com.kk.download.DownloadTaskBase.TaskInfo;
import com.kk.yingyu100.R;
import com.kk.yingyu100.utils.UiUtil;

class WordCardDownloadListener implements DownloadManager2.DownloadListener {
	
	final WordCardView wordCard;

	WordCardDownloadListener(WordCardView wordCard) {
		this.wordCard = wordCard;
	}

	/**
	 * The waiting, start, step, pause and remove callbacks are intentionally empty; no progress is
	 * shown.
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
			// setAudioResource maps this URL to its local voice path through VoiceDownloader
			// before playing.
			wordCard.setAudioResource(task.url);
		}
		else {
			UiUtil.showShortToastRes(wordCard.activity, R.string.not_audio_download);
		}
		
	}

}
