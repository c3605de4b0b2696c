/*
 * Handles the yes button of the word detail view's mobile-network play prompt by turning on the
 * mobile-voice setting. Only if saving succeeds does it close the dialog, show a success toast and
 * start playVoice. On failure it shows a failure toast and keeps the dialog open.
 */
package com.kk.yingyu100.view;

import android.view.View;

import com.kk.yingyu100.R;
import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.utils.UiUtil;

class WordDetailNetPlayClickListener implements View.OnClickListener {
	 final WordDetailView view;
	 final AlertDialog dialog;
	 final String audioUrl;

	WordDetailNetPlayClickListener(WordDetailView view, AlertDialog dialog, String audioUrl) {
		this.view = view;
		this.dialog = dialog;
		this.audioUrl = audioUrl;
	}

	@Override
	public void onClick(View v) {
		if(SettingDao.setMobileVoice(view.context,true)) {
			SettingDao.setMobileVoice(view.context,true);
			dialog.dismiss();
			UiUtil.showShortToastRes(view.context, R.string.net_play_set_success);
			view.playVoice(audioUrl);
		}
		else {
			UiUtil.showShortToastRes(view.context, R.string.net_play_set_failed);
		}
	}

}
