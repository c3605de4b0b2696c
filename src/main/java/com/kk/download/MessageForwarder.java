/*
 * Turns task callbacks into bookkeeping plus handler messages. Some methods first update
 * DownloadManager2's static waitingQueue or downloadingTasks for their stage. Every method then
 * posts a Message carrying the TaskInfo, so the manager's listener runs on the handler's thread
 * rather than the task's.
 */
package com.kk.download;

import android.os.Message;

import com.kk.download.DownloadTaskBase.TaskInfo;

// message codes match the TASK_* codes handled by DownloadManager2's handler
class MessageForwarder implements DownloadManager2.DownloadListener {
	final DownloadManager2 manager;
    
    MessageForwarder(DownloadManager2 manager) {
        this.manager = manager;
    }
    
    public void onDownloadWaiting(TaskInfo info) {
    	// Tracking starts here, before the task runs; the key stays in downloadingTasks until
    	// onDownloadPaused or onDownloadFinished.
    	DownloadManager2.waitingQueue.add(info.id);
    	DownloadManager2.downloadingTasks.put(info.id, info);
        Message msg = new Message();
        msg.what = 1;
        msg.obj = info;
        manager.handler.sendMessage(msg);
    }

    public void onDownloadStart(TaskInfo info) {
        // Leaves downloadingTasks untouched, so the key still counts as downloading.
        DownloadManager2.waitingQueue.remove(info.id);
        Message msg = new Message();
        msg.what = 2;
        msg.obj = info;
        manager.handler.sendMessage(msg);
    }

    public void onDownloadStep(TaskInfo info, int progress) {
        Message msg = new Message();
        msg.what = 3;
        msg.arg1 = progress;
        msg.obj = info;
        manager.handler.sendMessage(msg);
    }

    public void onDownloadPreparePause(TaskInfo info) {
    	Message msg = new Message();
        msg.what = 4;
        msg.obj = info;
        manager.handler.sendMessage(msg);
    }

    public void onDownloadPaused(TaskInfo info) {
        // Dropping the key lets download start the same key again.
        DownloadManager2.downloadingTasks.remove(info.id);
        Message msg = new Message();
        msg.what = 5;
        msg.obj = info;
        manager.handler.sendMessage(msg);
    }

    public void onDownloadRemoveOldFile(TaskInfo info) {
    	Message msg = new Message();
        msg.what = 6;
        msg.obj = info;
        manager.handler.sendMessage(msg);
    }

    public void onDownloadFinished(TaskInfo info, boolean success) {
        DownloadManager2.downloadingTasks.remove(info.id);
        // The handler reads an arg1 greater than zero as success.
        int successInt = success ? 1 : 0;
        Message msg = new Message();
        msg.what = 7;
        msg.arg1 = successInt;
        msg.obj = info;
        manager.handler.sendMessage(msg);
    }
}
