/*
 * Supplies the background-thread machinery: a WorkerThread drains an unbounded blocking queue of
 * WorkTasks one by one, and postResult wraps each result with its code and callback into a Message
 * for the ResultHandler, which runs the callback on the handler's thread.
 */
package com.kk.yingyu100.provider;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Base for workers that run tasks on a background thread and post the results through a Handler.
 *
 */
public abstract class AsyncWorker {
	
	protected static final int RESULT_WHAT = 0;
	
	protected Context appContext;
	
	protected Handler handler;
	
	protected AsyncWorker(Context context) {
		this.appContext = context.getApplicationContext();
		// Handler's no-argument constructor binds to the looper of the constructing thread, so
		// callbacks run there; constructing on a thread without a looper throws.
		this.handler = new ResultHandler(this);
	}
	
	public interface DataCallback {
		public void onDataBack(int resultCode, Object bean);
	}
	
	protected static class ResultHolder {
		int resultCode;
		Object callback;
		Object data;
	}
	
	protected static class WorkTask {
		int type;
		Object arg1;
		Object arg2;

		WorkTask(int type, Object arg1, Object arg2) {
			this.type = type;
			this.arg1 = arg1;
			this.arg2 = arg2;
		}
	}
	
	protected abstract class WorkerThread extends Thread {
		
		protected BlockingQueue<WorkTask> queue = new LinkedBlockingQueue<WorkTask>();
		
		protected WorkerThread(String name) {
			super(name);
		}
		
		protected void enqueue(int type, Object arg1, Object arg2) {
			WorkTask task = new WorkTask(type, arg1, arg2);
			queue.add(task);
		}
		
		protected abstract void processTask(WorkTask task);
		
		protected void postResult(int resultCode, Object callback, Object data) {
			ResultHolder holder = new ResultHolder();
			holder.resultCode = resultCode;
			holder.callback = callback;
			holder.data = data;
			
			Message msg = new Message();
			msg.what = RESULT_WHAT;
			msg.obj = holder;
			handler.sendMessage(msg);
		}
		
		@Override
		public void run() {
			while (true) {
				try {
					WorkTask task = queue.take();
					processTask(task);
				} catch (InterruptedException e) {
					// Interrupting the thread while it waits in take ends the loop and the thread.
					break;
				}
			}
		}
	}
}
