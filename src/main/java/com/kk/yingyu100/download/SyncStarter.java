/*
 * Runs a one-off background pass that refreshes the support and server versions stored for every
 * finished download. After a random delay it walks the finished resource names, looks up each
 * one's book entry and the book info for its installed version, and writes the versions back
 * through DownloadDao.
 */
package com.kk.yingyu100.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.kk.yingyu100.book.db.BookDao;
import com.kk.yingyu100.book.db.BookUtils;
import com.kk.yingyu100.book.db.DictionaryDb;
import com.kk.yingyu100.provider.DownloadBookInfoDao;
import com.kk.yingyu100.provider.DownloadDao;
import com.kk.yingyu100.utils.AppUtils;

import java.util.ArrayList;
import java.util.Random;

public class SyncStarter {
	public static final String appKey = "YOUR_APP_KEY";
	public static final String appId = "YOUR_APP_ID";
	private static class SyncTask extends AsyncTask {
		private Context context;

		public SyncTask(Context context) {
			this.context = context;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// 随机延迟
			sleepRandom();

			ArrayList<String> names = DownloadDao.getFinishedResourceNames(context);
			// A null list means nothing is updated.
			if (names != null) {
				for (int i = 0; i < names.size(); i++) {
					String resName = names.get(i);
					syncEntry(context, resName);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}

		private void syncEntry(Context context, String resName) {
			int currentVersion = DownloadUtils.getVersion(resName);
			DictionaryDb dictDb = DictionaryDb.getInstance("bookyingyu");
			BookDao.Book entry = dictDb.getEntryByKey(resName, 128L);
			if (entry != null) {
				DownloadBookInfoDao.BookInfo bookInfo = DownloadBookInfoDao.queryBookInfo(context, entry.bookId, BookUtils.getColumnCount(entry.resource), currentVersion);
				// Resources with no book entry or no book info keep their stored versions.
				if (bookInfo != null) {
					DownloadDao.updateVersions(context, resName, bookInfo.supportVersion, bookInfo.serviceVersion);
				}
			}
		}

		private void sleepRandom() {
			// nextInt(12) gives 0 to 11, so the delay is 0 to 11000 ms in whole seconds.
			AppUtils.sleep(new Random().nextInt(12) * 1000);
		}

	}

	/**
	 * 启动同步任务
	 * 
	 * @param context
	 */
	public static void startSync(Context context) {
		SyncTask task = new SyncTask(context);
		// executeOnExecutor exists only from API level 11, so older platforms fall back to
		// execute().
		if (Build.VERSION.SDK_INT > 10) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}
}
