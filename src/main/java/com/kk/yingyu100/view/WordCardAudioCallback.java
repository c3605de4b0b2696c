/*
 * Takes an audio URL looked up for the word card and plays it through the card; a null or empty
 * result is ignored and nothing plays.
 */
package com.kk.yingyu100.view;

import android.text.TextUtils;

import com.kk.yingyu100.data.TaskExecutor;

class WordCardAudioCallback implements TaskExecutor.ResultCallback {
	
	final WordCardView wordCard;

	WordCardAudioCallback(WordCardView wordCard) {
		this.wordCard = wordCard;
	}

	@Override
	public void onResult(int what, Object url) {
		final String audio=(String)url;
		if(TextUtils.isEmpty(audio)) {
			return;
		}

		wordCard.setAudioResource(audio);
	}

}
