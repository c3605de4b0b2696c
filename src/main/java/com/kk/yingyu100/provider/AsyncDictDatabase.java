/*
 * Runs database reads and writes on one background thread and hands each result to a DataCallback
 * through AsyncWorker's handler. Each public method packs a requestId, a Context and any extra
 * arguments into an Object[] in a fixed order and enqueues it with a task code and the callback.
 * DictWorkerThread takes tasks one at a time, unpacks the array by position, calls the matching
 * DAO, and posts the result with the requestId as resultCode. With one thread and a FIFO queue,
 * tasks complete in the order they were enqueued.
 */
package com.kk.yingyu100.provider;

import android.content.Context;
import android.os.Looper;

import com.kk.yingyu100.provider.DownloadListenDb.DownloadListenItem;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.LogUtils;
import com.kk.yingyu100.utils.net.BookInfoResp.BookInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Singleton
 *
 */
public class AsyncDictDatabase extends AsyncWorker {
	
	// internal thread instance, not visible to outside
	private final DictWorkerThread worker = new DictWorkerThread();
	
	/**
	 * Created on the first getInstance and kept for the process; its constructor starts the worker
	 * thread that serves every later call.
	 */
	private static AsyncDictDatabase instance;
	
	public static AsyncDictDatabase getInstance(Context context) {
		// Calls off the main thread are only logged and still go on to create or return the
		// instance.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			LogUtils.logError("This can only call by UI Thread!");
		}
		
		if (instance == null) {
			instance = new AsyncDictDatabase(context);
		}
		return instance;
	}
	
	/**
	 * Task codes read by processTask; a code with no case there is only logged as unknown.
	 */
	private static final int TASK_COUNT = 1;
	
	private static final int TASK_QUERY_ALL = 2;
	
	private static final int TASK_SAVE_ITEM = 3;
	
	private static final int TASK_QUERY_PAGE = 4;
	
	private static final int TASK_DELETE_ITEMS = 5;
	
	private static final int TASK_DOWNLOAD_BOOKS = 6;
	
	private static final int TASK_LOAD_SETTINGS = 7;
	
	public void queryAll(int requestId, Context context, DataCallback callback) {
		// Every public method drops the request when callback is null, so no task is queued and
		// nothing is posted.
		if (callback == null) {
			return;
		}
		Object[] data = new Object[]{requestId, context};
		worker.enqueue(TASK_QUERY_ALL, data, callback);
	}
	
	public void countItems(int requestId, Context context, DataCallback callback) {
		if (callback == null) {
			return;
		}
		Object[] data = new Object[]{requestId, context};
		worker.enqueue(TASK_COUNT, data, callback);
	}

	public void saveItem(int requestId, Context context, DownloadListenItem item, DataCallback callback) {
		if (callback == null) {
			return;
		}
		Object[] data = new Object[]{requestId, context, item};
		worker.enqueue(TASK_SAVE_ITEM, data, callback);
	}

	public void queryPage(int requestId, Context context, int itemsPerPage, int direction, DataCallback callback) {
		if (callback == null) {
			return;
		}
		Object[] data = new Object[]{requestId, context, itemsPerPage, direction};
		// The order here must match the indices read in queryPage below: data[2] is itemsPerPage,
		// data[3] is direction.
		worker.enqueue(TASK_QUERY_PAGE, data, callback);
	}
	
	public void deleteItems(int requestId, Context context, Set<DownloadListenItem> items, DataCallback callback) {
		if (callback == null) {
			return;
		}
		Object[] data = new Object[]{requestId, context, items};
		worker.enqueue(TASK_DELETE_ITEMS, data, callback);
	}
	
	public void downloadBooks(int requestId, Context context, List<BookInfo> books ,DataCallback callback) {
		if (callback == null) {
			return;
		}
		Object[] data = new Object[]{requestId, context, books};
		worker.enqueue(TASK_DOWNLOAD_BOOKS, data, callback);
	}
	
	public void loadSettings(int requestId, Context context,DataCallback callback) {
		if (callback == null) {
			return;
		}
		Object[] data = new Object[]{requestId, context};
		worker.enqueue(TASK_LOAD_SETTINGS, data, callback);
	}
	
	private AsyncDictDatabase(Context context) {
		super(context);
		worker.start();
	}

	
	private class DictWorkerThread extends WorkerThread {

		public DictWorkerThread() {
			super("AsyncDictDatabase WorkHandler");
		}

		@Override
		protected void processTask(WorkTask task) {
			// arg1 is the packed Object[] and arg2 the DataCallback, as enqueued by the public
			// methods.
			switch (task.type) {
			case TASK_COUNT:
				countItems(task.arg1, task.arg2);
				break;

			case TASK_QUERY_ALL:
				queryAll(task.arg1, task.arg2);
				break;

			case TASK_SAVE_ITEM:
				saveItem(task.arg1, task.arg2);
				break;

			case TASK_QUERY_PAGE:
				queryPage(task.arg1, task.arg2);
				break;

			case TASK_DELETE_ITEMS:
				deleteItems(task.arg1, task.arg2);
				break;

			case TASK_DOWNLOAD_BOOKS:
				downloadBooks(task.arg1, task.arg2);
				break;

			case TASK_LOAD_SETTINGS:
				loadSettings(task.arg1, task.arg2);
				break;

			default:
				LogUtils.logUnknownCode(task.type);
				break;
			}
		}

		private void loadSettings(Object arg1, Object arg2) {
			Object[] data = (Object[]) arg1;
			int requestId = (Integer) data[0];
			Context context = (Context) data[1];
			// Posts what SearchHistoryDb.loadHistory returns, so the settings callback receives
			// that data.
			postResult(requestId, arg2, SearchHistoryDb.loadHistory(context));
		}

		private void downloadBooks(Object arg1, Object arg2) {
			Object[] data = (Object[]) arg1;
			int requestId = (Integer) data[0];
			Context context = (Context) data[1];
			@SuppressWarnings("unchecked")
			List<BookInfo> books = (List<BookInfo>) data[2];
			boolean saved = false;
			// A null list is answered with false rather than skipped.
			if (books == null) {
				postResult(requestId, arg2, saved);
				return;
			}
			ArrayList<DownloadBookInfoDao.BookInfo> list = new ArrayList<>();
			for (BookInfo book : books) {
				DownloadBookInfoDao.BookInfo item = new DownloadBookInfoDao.BookInfo();
				item.bookId = book.getBookId();
				item.resourceSize = book.getSize();
				item.serviceVersion = book.getVersion();
				item.supportVersion = book.getSupportVersion();
				// Duplicates are dropped through contains, which compares by
				// DownloadBookInfoDao.BookInfo's equals.
				if (!list.contains(item)) {
					list.add(item);
				}
			}
			try {
				saved = DownloadBookInfoDao.insertBookInfos(context, list);
			} catch (Exception e) {
				// Frame 0 of a fresh Throwable is this method, so className holds this file's name
				// and this statement's line number for the error report.
				StackTraceElement element = new Throwable().getStackTrace()[0];
				String className = element.getFileName() + ":" + element.getLineNumber();
				Analytics.reportError(className, e.toString(), "error_report_provider", "error_provider_key_download");
			}
			// Posted after a caught failure too, with saved still false.
			postResult(requestId, arg2, saved);
		}

		private void deleteItems(Object arg1, Object arg2) {
			Object[] data = (Object[]) arg1;
			int requestId = (Integer) data[0];
			Context context = (Context) data[1];
			@SuppressWarnings("unchecked")
			Set<DownloadListenItem> items = (Set<DownloadListenItem>) data[2];
			boolean deleted = DownloadListenDb.deleteItems(context, items);
			postResult(requestId, arg2, deleted);
		}

		private void saveItem(Object arg1, Object arg2) {
			Object[] data = (Object[]) arg1;
			int requestId = (Integer) data[0];
			Context context = (Context) data[1];
			DownloadListenItem item = (DownloadListenItem) data[2];
			boolean saved = DownloadListenDb.saveItem(context, item);
			postResult(requestId, arg2, saved);
		}

		private void queryPage(Object arg1, Object arg2) {
			Object[] data = (Object[]) arg1;
			int requestId = (Integer) data[0];
			Context context = (Context) data[1];
			int itemsPerPage = (Integer) data[2];
			int direction = (Integer) data[3];
			// Posts DownloadListenDb.updateStep's boolean, not a page of items.
			boolean result = DownloadListenDb.updateStep(context, itemsPerPage, direction);
			postResult(requestId, arg2, result);
		}

		private void queryAll(Object arg1, Object arg2) {
			Object[] data = (Object[]) arg1;
			int requestId = (Integer) data[0];
			Context context = (Context) data[1];
			Object item = DownloadListenDb.queryAll(context);
			postResult(requestId, arg2, item);
		}

		private void countItems(Object arg1, Object arg2) {
			Object[] data = (Object[]) arg1;
			int requestId = (Integer) data[0];
			Context context = (Context) data[1];
			// The count task posts SettingDao.getBookId's value as its result.
			int count = SettingDao.getBookId(context);
			postResult(requestId, arg2, count);
		}
	}
}
