package com.kk.yingyu100.activity;

import com.kk.yingyu100.data.TaskExecutor;
import com.kk.yingyu100.data.dict.WordDao;
import com.kk.yingyu100.view.WordDetailView;

	/**
	 * Hands a loaded word record to the pager's detail view.
	 */
	class WordDetailResultListener implements TaskExecutor.ResultCallback {

		final BookWordDetailSlideActivity.PagerAdapter owner;
		final WordDetailView wordDetailView;

		WordDetailResultListener(BookWordDetailSlideActivity.PagerAdapter owner, WordDetailView wordDetailView) {
			this.owner = owner;
			this.wordDetailView = wordDetailView;
		}

		@Override
		public void onResult(int requestCode, Object result) {
			// The result is cast without a check, so the task must deliver a WordDao.WordRecord or
			// null.
			WordDao.WordRecord wordRecord = (WordDao.WordRecord) result;
			wordDetailView.setViewsVaule(wordRecord);
		}
	}
