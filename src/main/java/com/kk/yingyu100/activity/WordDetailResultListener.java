package com.kk.yingyu100.activity;

import com.kk.yingyu100.data.TaskExecutor;
import com.kk.yingyu100.dict.WordDao2;
import com.kk.yingyu100.view.WordDetailView;

	/**
	 * Hands a loaded word record to the pager's detail view.
	 */
	class WordDetailResultListener implements TaskExecutor.ResultCallback {

		final BookWordDetailSlideActivity.WordDetailPagerAdapter owner;
		final WordDetailView wordDetailView;

		WordDetailResultListener(BookWordDetailSlideActivity.WordDetailPagerAdapter owner, WordDetailView wordDetailView) {
			this.owner = owner;
			this.wordDetailView = wordDetailView;
		}

		@Override
		public void onResult(int requestCode, Object result) {
			// The result is cast without a check, so the task must deliver a WordDao2.WordRecord or
			// null.
			WordDao2.WordRecord wordRecord = (WordDao2.WordRecord) result;
			wordDetailView.setViewsVaule(wordRecord);
		}
	}
