/*
 * Download listener for a sentence panel's audio that acts only when a download ends; the waiting,
 * start, step, pause and old-file callbacks do nothing. On finish it turns paging back on in the
 * panel's view pager, notifies the host activity if it implements SentenceCallback, then either
 * plays the audio or shows a failure toast.
 */
package com.kk.yingyu100.fragment;

import com.kk.download.DownloadManager2;
import com.kk.download.DownloadTaskBase;
import com.kk.yingyu100.R;
import com.kk.yingyu100.utils.UiUtil;

class AudioDownloadListener implements DownloadManager2.DownloadListener {

    final SentenceFragment panel;

    AudioDownloadListener(SentenceFragment panel) {
        this.panel = panel;
    }

    @Override
    public void onDownloadWaiting(DownloadTaskBase.TaskInfo task) {
    }

    @Override
    public void onDownloadStart(DownloadTaskBase.TaskInfo task) {
    }

    @Override
    public void onDownloadStep(DownloadTaskBase.TaskInfo task, int totalSize) {
    }

    @Override
    public void onDownloadPreparePause(DownloadTaskBase.TaskInfo task) {
    }

    @Override
    public void onDownloadPaused(DownloadTaskBase.TaskInfo task) {
    }

    @Override
    public void onDownloadRemoveOldFile(DownloadTaskBase.TaskInfo task) {
    }

    @Override
    public void onDownloadFinished(DownloadTaskBase.TaskInfo task, boolean isOK) {
        // Paging is re-enabled whether or not the download succeeded, so a failed download does
        // not leave the pager locked.
        panel.viewPager.setScrollable(true);
        if (panel.activity2 instanceof SentenceFragment.SentenceCallback) {
            ((SentenceFragment.SentenceCallback) panel.activity2).onPlayPrepare();
        }
        if (isOK) {
            panel.playAudio();
        } else {
            UiUtil.showShortToastRes(panel.activity2,
                    R.string.audio_download_failed);
        }
    }
}
