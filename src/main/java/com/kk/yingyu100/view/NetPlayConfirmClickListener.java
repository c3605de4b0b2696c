/*
 * Handles the yes button of the word card's mobile-network play prompt by turning on the
 * mobile-voice setting. Only if saving succeeds does it close the dialog, show a success toast,
 * and download and play the audio. On failure it shows a failure toast and leaves the dialog open.
 */
package com.kk.yingyu100.view;

import android.view.View;

import com.kk.yingyu100.R;
import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.utils.UiUtil;

class NetPlayConfirmClickListener implements View.OnClickListener {
	
	final WordCardView wordCard;
	final AlertDialog dialog;
	final String audioUrl;

	NetPlayConfirmClickListener(WordCardView wordCard, AlertDialog dialog, String audioUrl) {
		this.wordCard = wordCard;
		this.dialog = dialog;
		this.audioUrl = audioUrl;
	}

	@Override
	public void onClick(View v) {
		if(SettingDao.setMobileVoice(wordCard.activity,true)) {
			SettingDao.setMobileVoice(wordCard.activity,true);
			dialog.dismiss();
			UiUtil.showShortToastRes(wordCard.activity, R.string.net_play_set_success);
			wordCard.downloadAndPlay(audioUrl);
		}
		else {
			UiUtil.showShortToastRes(wordCard.activity, R.string.net_play_set_failed);
		}
	}

}
