/*
 * Handles download manager callbacks for the word screen but acts only when a download finishes. A
 * successful download is handed to the activity's playAudio with the task's url. A failed one
 * hides the loading view and shows a short toast. The waiting, start, step, pause and old-file
 * callbacks are left empty.
 */
package com.kk.yingyu100.activity;

import android.view.View;

import com.kk.download.DownloadManager2;
import com.kk.download.DownloadTaskBase;
import com.kk.yingyu100.R;
import com.kk.yingyu100.utils.UiUtil;

class BookWordDownloadListener implements DownloadManager2.DownloadListener {

    final BookWordActivity activity;

    BookWordDownloadListener(BookWordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadWaiting(DownloadTaskBase.TaskInfo task) {

    }

    @Override
    public void onDownloadStart(DownloadTaskBase.TaskInfo task) {

    }

    @Override
    public void onDownloadStep(DownloadTaskBase.TaskInfo task, int downsize) {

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
    public void onDownloadFinished(DownloadTaskBase.TaskInfo task, boolean success) {
        if (success) {
            // playAudio receives the task's url exactly as it was downloaded, not a local file
            // path.
            activity.playAudio(task.url);
        } else {
            activity.loadingView.setVisibility(View.GONE);
            UiUtil.showShortToastRes(activity, R.string.not_audio_download);
        }
    }
}
