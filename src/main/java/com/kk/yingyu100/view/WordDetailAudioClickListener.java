/*
 * Plays the voice for the word kept in the clicked view's tag on the word detail view. A voice
 * file already on disk plays at once. Otherwise, a mobile connection downloads only if mobile
 * voice is allowed and prompts if not; no network shows a toast; any other connection downloads.
 * Every click is logged as an analytics event, whichever path was taken.
 */
package com.kk.yingyu100.view;

import android.view.View;

import com.kk.yingyu100.R;
import com.kk.yingyu100.download.VoiceDownloader;
import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.NetworkUtil;
import com.kk.yingyu100.utils.UiUtil;

class WordDetailAudioClickListener implements View.OnClickListener {
	
	final WordDetailView view;

	WordDetailAudioClickListener(WordDetailView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		final String s=WordDetailView.buildVoiceUrl((String)v.getTag());
		if(!VoiceDownloader.hasVoiceFile(s)) {
			if(NetworkUtil.isMobileConnected(view.context)) {
				if(SettingDao.isMobileVoice(view.context)) {
					view.playVoice(s);
				}
				else {
					//如果不是联网下载时设置播放
					view.showNetPlayDialog(s);
				}
				
			}
			else if (!NetworkUtil.isNetworkConnected(view.context)) {
				UiUtil.showShortToastRes(view.context, R.string.net_is_not_word);
			}
			else {
				view.playVoice(s);
			}
		}
		else {
			view.setAudioResource(s);
		}
		Analytics.onEvent(view.context,"word_detail_audio_play");
	}

}
