/*
 * Base class for background work. Subclasses submit Tasks to one static queue that all instances
 * share, and a fixed pool of worker threads started in the static initializer drains it. Each
 * worker runs the task's handler, which can call postResult. postResult wraps the result in a
 * TaskResult and sends it through this instance's ResultMessageHandler, so callbacks run on the
 * thread that built the executor.
 */
package com.kk.yingyu100.data;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class TaskExecutor {
	private static final int MAX_THREADS = 4;
	
	protected static final int MSG_RESULT = 1;
	
	/**
	 * One unbounded queue feeds every TaskExecutor subclass, so all instances share the same
	 * workers.
	 */
	private static BlockingQueue<Task> taskQueue = null;
	
	static {
		int maxThreads = MAX_THREADS;
		// Pool size is the smaller of 4 and the core count: 8 cores give 4 workers and 2 cores
		// give 2.
		maxThreads = Math.min(maxThreads, Runtime.getRuntime().availableProcessors());
		// queue to save all submitted tasks
		taskQueue = 
				new LinkedBlockingQueue<TaskExecutor.Task>();
		// our fixed thread pool
		WorkerThread[] workers = new WorkerThread[maxThreads];
		for (int i = 0; i < workers.length; ++i) {
			// name each thread in order
			workers[i] = new WorkerThread(taskQueue,
								"DictWorkThread: " + i);
			workers[i].start();
		}
	}
	
	protected TaskExecutor() {
		
	}
	
	/**
	 * Built during construction, so an executor must be created on a thread that has a Looper;
	 * Android's Handler constructor throws otherwise.
	 */
	private Handler resultHandler = new ResultMessageHandler(this);
	
	protected void submit(int type, TaskHandler handler, Object arg1, Object arg2) {
		Task task = new Task(type, handler, arg1, arg2);
		// add on an unbounded LinkedBlockingQueue never blocks the caller; an idle worker picks
		// the task up.
		taskQueue.add(task);
	}
	
	protected void postResult(int what, Object callback, Object data) {
		TaskResult result = new TaskResult();
		result.what = what;
		result.callback = callback;
		result.data = data;
		Message message = new Message();
		message.what = MSG_RESULT;
		message.obj = result;
		resultHandler.sendMessage(message);
	}
	
	public interface ResultCallback {
		public void onResult(int what, Object data);
	}
	
	protected static class Task {
		int type;
		TaskHandler handler;
		Object arg1;
		Object arg2;
		
		Task(int type, TaskHandler handler, Object arg1, Object arg2) {
			this.type = type;
			this.handler = handler;
			this.arg1 = arg1;
			this.arg2 = arg2;
		}
	}
	
	protected interface TaskHandler {
		void handle(Task task);
	}
	
	protected static class WorkerThread extends Thread {
		protected BlockingQueue<Task> queue;

		protected WorkerThread(BlockingQueue<Task> queue, String name) {
			super(name);
			
			this.queue = queue;
		}

		@Override
		public void run() {
			while (true) {
				try {
					// take blocks until a task arrives, and an interrupt during the wait ends this
					// worker.
					Task task = queue.take();
					task.handler.handle(task);
					// Clears the second argument once the handler returns.
					task.arg2 = null;
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
	
	/**
	 * Carries the result code, callback and data from a worker to ResultMessageHandler inside
	 * Message.obj.
	 */
	protected static class TaskResult {
		int what;
		Object callback;
		Object data;
	}
}
