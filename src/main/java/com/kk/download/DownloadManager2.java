/*
 * Starts, pauses and tracks keyed downloads and passes their lifecycle events to a caller-supplied
 * listener. download registers a TaskInfo and runs a DownloadTaskBase whose callbacks go to a
 * MessageForwarder. The forwarder updates the static waitingQueue and downloadingTasks and posts
 * TASK_* messages to DownloadHandler. The handler then calls the listener on the thread whose
 * Looper it was bound to when this manager was built. Both static collections are shared by every
 * instance, so isDownloading and the other static queries see tasks started by any manager.
 */
package com.kk.download;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.kk.download.DownloadTaskBase.TaskInfo;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public class DownloadManager2 {
	/**
	 * Message codes for DownloadHandler; MessageForwarder posts the same numbers as literals, so a
	 * change here must be made there too.
	 */
	private static final int TASK_WAITING           = 1;
    private static final int TASK_START             = 2;
    private static final int TASK_STEP              = 3;
    private static final int TASK_PREPARE_PAUSE     = 4;
    private static final int TASK_PAUSED            = 5;
    private static final int TASK_REMOVE_OLD_FILE   = 6;
    private static final int TASK_FINISHED          = 7;
    /**
     * Shared by all instances; when null, tasks on API 11 and later run on
     * AsyncTask.THREAD_POOL_EXECUTOR.
     */
    private static Executor sExecutor;

    /**
     * A key is added when its task is reported as waiting and removed when it reports a start.
     */
    static List<String> waitingQueue = Collections.synchronizedList(new LinkedList<String>());
	/**
	 * Holds a key from the waiting callback until the paused or finished callback; isDownloading
	 * and the duplicate check in download rely on it.
	 */
	static Map<String, TaskInfo> downloadingTasks = new ConcurrentHashMap<String, TaskInfo>();

	/**
	 * One listener per manager, replaced by each download and pause call; every later message, for
	 * any task, goes to the listener set last.
	 */
	private DownloadListener listener;
    private DownloadListener internalListener = new MessageForwarder(this);
    /**
     * Handler's no-argument constructor binds it to the Looper of the thread that creates this
     * manager, so that thread needs a Looper and receives all callbacks.
     */
    DownloadHandler handler = new DownloadHandler();

    public interface DownloadListener {
        void onDownloadWaiting(TaskInfo info);
        void onDownloadStart(TaskInfo info);
        void onDownloadStep(TaskInfo info, int progress);
        void onDownloadPreparePause(TaskInfo info);
        void onDownloadPaused(TaskInfo info);
        void onDownloadRemoveOldFile(TaskInfo info);
        void onDownloadFinished(TaskInfo info, boolean success);
    }

    public static void setExecutor(Executor exec) {
        sExecutor = exec;
    }

    public void download(Context context, String key, int type,
                         String name, String url, Object extra, DownloadListener listener) {
    	if(context == null || TextUtils.isEmpty(key) ||
                TextUtils.isEmpty(name) || TextUtils.isEmpty(url) || listener == null) return;
        // A key still tracked, from waiting until paused or finished, makes a second call return
        // without doing anything.
        if(isDownloading(key)) return;

        this.listener = listener;
        TaskInfo info = new TaskInfo();
        info.id = key;
        info.type = type;
        info.name = name;
        info.url = url;
        info.extra = extra;
        info.paused = false;

        // Puts the key into both static collections before the task runs, so an immediate repeat
        // call is already rejected by isDownloading.
        internalListener.onDownloadWaiting(info);

        DownloadTaskBase task = new DownloadTaskBase(context, info, internalListener);
        // executeOnExecutor exists from API 11; older releases use plain execute.
        if(Build.VERSION.SDK_INT > 10) {
        	if(sExecutor == null)
        		task.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
        	else
        		task.executeOnExecutor(sExecutor);
        }
        else
        	task.execute();
    }

    public void pause(String key, DownloadListener listener) {
        if(TextUtils.isEmpty(key) || listener == null) return;

        // The map holds the same TaskInfo object that download handed to the task, so the paused
        // flag below is set on the task's own info.
        TaskInfo info = downloadingTasks.get(key);
        if(info != null) {
        	// Sets paused to true and posts a prepare-pause message; a paused key is started again
        	// with download.
        	info.paused = true;
        	this.listener = listener;
        	// Posted straight to the handler instead of through the forwarder, so the key stays in
        	// downloadingTasks until the paused callback arrives.
        	Message msg = new Message();
            msg.what = TASK_PREPARE_PAUSE;
            msg.obj = info;
            handler.sendMessage(msg);
        }
    }

    public static boolean isDownloading(String key) {
        TaskInfo info = downloadingTasks.get(key);
        return info != null;
    }

    public static List<String> getWaitingList() {
        // Returns the live synchronized list, not a copy; callers iterating it must synchronize on
        // it.
        return waitingQueue;
    }

    public static List<String> getDownloadingKeys() {
    	// Copies the keys into a new list, so callers get a snapshot that later map changes do not
    	// alter.
    	List<String> keys = new LinkedList<String>();
    	for(String key : downloadingTasks.keySet())
    		keys.add(key);
        return keys;
    }

    public static Object getExtra(String key) {
        // Returns null both for an untracked key and for a tracked task whose extra is null.
        TaskInfo info = downloadingTasks.get(key);
        if(info != null) return info.extra;
        return null;
    }

    public static void setExtra(String key, Object obj) {
        TaskInfo info = downloadingTasks.get(key);
        // Does nothing for an untracked key.
        if(info != null) info.extra = obj;
    }
    
    class DownloadHandler extends Handler {
    	private DownloadHandler() {}

    	@Override
    	public void handleMessage(Message msg) {
			super.handleMessage(msg);
			TaskInfo info = null;
			// Each case casts msg.obj to the TaskInfo the forwarder attached; codes outside 1 to 7
			// are ignored.
			switch(msg.what) {
				case TASK_WAITING:
					info = (TaskInfo) msg.obj;
					listener.onDownloadWaiting(info);
                    break;
                case TASK_START:
                    info = (TaskInfo) msg.obj;
                    listener.onDownloadStart(info);
                    break;
                case TASK_STEP:
                    info = (TaskInfo) msg.obj;
                    listener.onDownloadStep(info, msg.arg1);
                    break;
                case TASK_PREPARE_PAUSE:
                    info = (TaskInfo) msg.obj;
                    listener.onDownloadPreparePause(info);
                    break;
                case TASK_PAUSED:
                    info = (TaskInfo) msg.obj;
                    listener.onDownloadPaused(info);
                    break;
                case TASK_REMOVE_OLD_FILE:
                    info = (TaskInfo) msg.obj;
                    listener.onDownloadRemoveOldFile(info);
                    break;
                case TASK_FINISHED:
                	info = (TaskInfo) msg.obj;
                	// The forwarder encodes success as arg1 1 and failure as 0.
                	boolean success = (msg.arg1 > 0);
                	listener.onDownloadFinished(info, success);
                	break;
			}
		}
    }
}
