/*
 * Stores a word list result in the Chinese detail view and attaches the view's adapter. When the
 * list is non-empty, it records the word in search history.
 */
package com.kk.yingyu100.view;

import java.util.List;

import com.kk.yingyu100.data.TaskExecutor;
import com.kk.yingyu100.dict.WordDao.WordEntry;
import com.kk.yingyu100.provider.SearchHistoryDb;

class WordChineseListCallback implements TaskExecutor.ResultCallback {
	
	final WordChineseDetailView view;
	final WordEntry unitInfo;

	WordChineseListCallback(WordChineseDetailView view, WordEntry unitInfo) {
		this.view = view;
		this.unitInfo = unitInfo;
	}

	@Override
	public void onResult(int what, Object text) {
		view.items=(List) text;
		// The adapter is attached even for a null or empty result; only the history write depends
		// on having items.
		view.listView.setAdapter(view.adapter);
		if (view.items != null && view.items.size() > 0) {
			SearchHistoryDb.addHistory(view.context, unitInfo.word, "", 2);
		}
	}

}
