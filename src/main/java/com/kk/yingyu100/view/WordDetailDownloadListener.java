package com.kk.yingyu100.view;

import com.kk.download.DownloadManager2;
import com.kk.download.DownloadTaskBase.DownloadTask;
import com.kk.yingyu100.R;
import com.kk.yingyu100.utils.UiUtil;

/**
 * Plays the file on a successful download and shows a toast on failure. Progress and pause events
 * are ignored.
 */
class WordDetailDownloadListener implements DownloadManager2.DownloadListener {
	
	final WordDetailView view;

	WordDetailDownloadListener(WordDetailView view) {
		this.view = view;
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
			view.setAudioResource(task.path);
		}
		else {
			UiUtil.showShortToastRes(view.context, R.string.not_audio_download);
		}
		
	}

}
