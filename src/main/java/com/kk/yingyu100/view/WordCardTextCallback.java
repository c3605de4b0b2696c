/*
 * Takes a word record looked up for the word card and writes its phonetic field into the card's
 * shiyiView. Null records and empty phonetics are skipped, leaving the view as it was.
 */
package com.kk.yingyu100.view;

import android.text.TextUtils;

import com.kk.yingyu100.data.TaskExecutor;
import com.kk.yingyu100.dict.WordDao2.WordRecord;

class WordCardTextCallback implements TaskExecutor.ResultCallback {
	
	final WordCardView wordCard;

	WordCardTextCallback(WordCardView wordCard) {
		this.wordCard = wordCard;
	}

	@Override
	public void onResult(int what, Object text) {
		final WordRecord w=(WordRecord)text;
		if(w==null) {
			return;
		}
		if(TextUtils.isEmpty(w.phonetic)) {
			return;
		}
		String vs=w.phonetic;
		// Only one leading tab is dropped, so a value starting with a tab is shown without that
		// first tab.
		if(w.phonetic.startsWith("\t")) {
			vs=w.phonetic.substring(1);
		}
		wordCard.shiyiView.setText(vs);
	}

}
