package com.kk.yingyu100.view;

import com.kk.download.DownloadManager2;
import com.kk.download.DownloadTaskBase.DownloadTask;
import com.kk.yingyu100.R;
import com.kk.yingyu100.utils.UiUtil;

/**
 * Only the finish event matters here. Success plays the downloaded file's path, failure shows a
 * toast, and the other events are ignored.
 */
class WordCardDownloadListener implements DownloadManager2.DownloadListener {
	
	final WordCardView wordCard;

	WordCardDownloadListener(WordCardView wordCard) {
		this.wordCard = wordCard;
	}

	@Override
	public void onDownloadWaiting(DownloadTask task) {
	}

	@Override
	public void onDownloadStart(DownloadTask task) {
		
	}

	@Override
	public void onDownloadStep(DownloadTask task, int downloadSize) {
		
	}

	@Override
	public void onDownloadPreparePause(DownloadTask task) {
		
	}

	@Override
	public void onDownloadPaused(DownloadTask task) {
		
	}

	@Override
	public void onDownloadRemoveOldFile(DownloadTask task) {
		
	}

	@Override
	public void onDownloadFinished(DownloadTask task, boolean success) {
		if(success) {
			wordCard.setAudioResource(task.path);
		}
		else {
			UiUtil.showShortToastRes(wordCard.activity, R.string.not_audio_download);
		}
		
	}

}
