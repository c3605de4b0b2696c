/*
 * Shows one vocabulary card with the word, its evo text, a phonetic line and a detail link, and
 * plays the word's voice. setUnitInfo fills the card and starts an async lookup, whose result
 * WordCardTextCallback writes into shiyiView. playAudio chooses where the voice file comes from:
 * disk, the book dictionary, or a download after network and setting checks. The package's
 * listener and callback classes call back into the package-visible activity, shiyiView,
 * setAudioResource and downloadAndPlay. Playback reports through the PlayerListener methods, and
 * the player is released when the view leaves the window.
 */
package com.kk.yingyu100.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.yingyu100.R;
import com.kk.yingyu100.activity.BaseVolumnDialogActivity;
import com.kk.yingyu100.activity.BookWordDetailSlideActivity;
import com.kk.yingyu100.data.AsyncDbHelper;
import com.kk.yingyu100.data.WordDetailHelper;
import com.kk.yingyu100.book.db.BookUtils;
import com.kk.yingyu100.book.db.BookWordQuery.WordRecord;
import com.kk.yingyu100.book.db.DictionaryDb;
import com.kk.yingyu100.download.VoiceDownloader;
import com.kk.yingyu100.player.Player;
import com.kk.yingyu100.player.PlayerFactory;
import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.NetworkUtil;
import com.kk.yingyu100.utils.UiUtil;

public class WordCardView extends LinearLayout implements View.OnClickListener, Player.PlayerListener {

    /**
     * Package-visible so the dialog, download and callback helpers can show toasts and read
     * settings with it.
     */
    Activity activity;
	private View contentView;
	private TextView wordNameView;
	private TextView voiceView;
	/**
	 * Written asynchronously by WordCardTextCallback with the word's phonetic text.
	 */
	TextView shiyiView;
	private TextView lookDetailView;
	private View headerLine;
	private OnShowCompleteListener onShowCompleteListener;
	private OnPlayCompleteListener onPlayCompleteListener;

    /**
     * Stays null until setUnitInfo gets a record with a non-empty word, and is null again after
     * clear. onClick and playAudio check it before use.
     */
    private WordRecord unitInfo;
	private Player audioPlayer;
	
	
	public void setOnShowCompleteListener(OnShowCompleteListener onShowCompleteListener) {
		this.onShowCompleteListener = onShowCompleteListener;
	}

	public void setOnPlayCompleteListener(OnPlayCompleteListener onPlayCompleteListener) {
		this.onPlayCompleteListener = onPlayCompleteListener;
	}

	public interface OnPlayCompleteListener {
		public void onComplete();
	}


	public interface OnShowCompleteListener {
		public void onShowComplete();
	}

	public WordCardView(Activity activity) {
		super(activity);
		initView(activity);
	}

	private void initView(Activity activity) {
		audioPlayer = PlayerFactory.createPlayer(1.0f);
        this.activity = activity;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        // The layout choice depends on UiUtil.isDayMode: the normal layout when it returns
        // true, the night layout otherwise.
        if (UiUtil.isDayMode(activity)) {
        	view=inflater.inflate(R.layout.view_word_card, this, true);
        }
        else {
        	view=inflater.inflate(R.layout.view_word_card_night, this, true);
        }
        
		contentView=view.findViewById(R.id.word_card_content);
		wordNameView=(TextView)view.findViewById(R.id.card_word_name);
		voiceView=(TextView)view.findViewById(R.id.card_word_voice);
		shiyiView=(TextView)view.findViewById(R.id.card_word_shiyi);
		lookDetailView=(TextView)view.findViewById(R.id.card_word_look_detail);
		headerLine=view.findViewById(R.id.word_card_header_line);
		lookDetailView.setOnClickListener(this);
		// Must run after contentView is found, because it sets that view's layout params.
		initLayout();
	}

    public boolean isPlaying() {
        return audioPlayer == null ? false : audioPlayer.isPlaying("");
    }

	private void initLayout() {
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		int screenWidth=UiUtil.getScreenWidth(activity);
		// Content width keeps a 640 to 720 ratio of the screen width: a 1080 pixel screen gives
		// 640 * 1080 / 720 = 960. Multiplying first avoids losing the fraction.
		int width=(int) (640*screenWidth/720);
		final LayoutParams params=new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(params);

	}

	public void setUnitInfo(WordRecord unitInfo) {
		// A null record or empty word is ignored, and the card keeps whatever it showed before.
		if(unitInfo==null||TextUtils.isEmpty(unitInfo.word)) {
			return;
		}
		this.unitInfo=unitInfo;
		wordNameView.setText(unitInfo.word);
		// evo is shown through the voice_brackets format string. The speaker icon and the header
		// click only appear when an audioUri exists.
		if(!TextUtils.isEmpty(unitInfo.evo)) {
			final String vs=String.format(activity.getResources().getString(R.string.voice_brackets),unitInfo.evo);
			voiceView.setText(vs);
			voiceView.setVisibility(View.VISIBLE);
			if(TextUtils.isEmpty(unitInfo.audioUri)) {
				voiceView.setCompoundDrawables(null, null, null, null);
			}
			else {
				final Drawable d = activity.getResources().getDrawable(R.drawable.word_voice);
				d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
				voiceView.setCompoundDrawables(null, null, d, null);
				// The header listener is not removed for a later record without audio. playAudio
				// rechecks evo and audioUri, so such a click plays nothing.
				headerLine.setOnClickListener(this);
			}
		}
		else {
			voiceView.setVisibility(View.INVISIBLE);
		}
		// This requests the word's details, not audio. The callback puts the phonetic into
		// shiyiView.
		loadAudioUrl(unitInfo.word);
	}
	
	private void loadAudioUrl(String wordName) {

        WordDetailHelper.getInstance().getWordInfo(1, wordName,
            122L, new WordCardTextCallback(this));

	}

	/**
	 * Only the texts and the record are cleared; voiceView's visibility, icon and header listener
	 * stay as set.
	 */
	public void clear() {
		unitInfo=null;
		wordNameView.setText("");
		voiceView.setText("");
		shiyiView.setText("");
	}

	@Override
	public void onClick(View v) {
		// The detail screen is opened only while a record is set, and it receives the word and its
		// unit id.
		if(v.equals(lookDetailView) && unitInfo != null) {
			Intent intent=new Intent(activity,BookWordDetailSlideActivity.class);
			intent.putExtra("word", unitInfo.word);
			intent.putExtra("unit_id",unitInfo.unitId);
			activity.startActivity(intent);
			Analytics.onEvent(activity,"word_card_look_detail");
		}
		else if (v.equals(headerLine)) {
			playAudio();
			Analytics.onEvent(activity,"word_card_audio_play");
		}
		
	}
	
	/**
	 * Decision order: an existing voice file plays at once. With no book name, the path is played
	 * directly. An up-to-date book dictionary supplies the audio asynchronously. Otherwise, a
	 * mobile connection downloads only if mobile voice is allowed and prompts if not; no network
	 * shows a toast; any other connection downloads.
	 */
	public void playAudio() {
        if(unitInfo != null && !TextUtils.isEmpty(unitInfo.evo)
            && !TextUtils.isEmpty(unitInfo.audioUri)) {
        	// The voice key is the word followed by "evo", passed through WordDetailView's URL
        	// builder.
        	String vf = buildVoiceUrl(unitInfo.word + "evo");
			if(!VoiceDownloader.hasVoiceFile(vf)) {

                String bookName = BookUtils.getBookName(activity);
                if (!TextUtils.isEmpty(bookName)) {
                    // 词典已是最新时，从词典中读取音频
                    if (DictionaryDb.getInstance(bookName).isUpToDate()) {
                        AsyncDbHelper.getInstance().getText(1, bookName,
                            unitInfo.id, new WordCardAudioCallback(this));
                    } else {

                        if (NetworkUtil.isMobileConnected(activity)) {
                            if (SettingDao.isMobileVoice(activity)) {
                                downloadAndPlay(vf);
                            } else {
                                showNetPlayDialog(vf);
                            }
                        } else if (!NetworkUtil.isNetworkConnected(activity)) {
                            UiUtil.showShortToastRes(activity, R.string.net_is_not_word);
                        } else {
                            downloadAndPlay(vf);
                        }

                    }
                } else {
                    setAudioResource(vf);
                }
            }
            else {
				setAudioResource(vf);
			}
        }
	}

	/**
	 * to set audio resource and play it.
	 * @param audioUrl
	 */
	final void setAudioResource(String audioUrl) {
        // The reset stops any current sound before the new file starts, so clips never overlap on
        // this player.
        audioPlayer.reset("setAudioResource");
        audioPlayer.play(VoiceDownloader.getVoicePath(audioUrl), this, null,
            Player.PlayMode.SIGGLE_DIANDU);

        // The volume dialog is shown or hidden according to whether playback actually started.
        if(activity instanceof BaseVolumnDialogActivity) {
        	((BaseVolumnDialogActivity) activity).setVolumeDialogVisible(isPlaying());
        }
	}
	
	private String buildVoiceUrl(String qname) {
		// The same voice URL as the word detail's, so a voice downloaded in one is found by the other.
		return WordDetailView.buildVoiceUrl(qname);
	}
	
	private void showNetPlayDialog(final String audioUrl) {
		final AlertDialog dialog=new AlertDialog(activity);
		dialog.setTitle(R.string.dialog_net_play);
		dialog.setCancelText(R.string.no);
		dialog.setOkText(R.string.yes);
		dialog.setOnCancelClickListener(new DialogCancelClickListener(this,dialog));
		dialog.setOnOkClickListener(new NetPlayConfirmClickListener(this,dialog,audioUrl));

		dialog.show();
	}

	/**
	 * The disk is rechecked because the prompt path can arrive here after a file has already been
	 * saved.
	 */
	final void downloadAndPlay(final String audioUrl) {
		if(!VoiceDownloader.hasVoiceFile(audioUrl)) {
			final VoiceDownloader vd = new VoiceDownloader();
			vd.downloadVoiceWithListener(activity, audioUrl, new WordCardDownloadListener(this));
		}
		else {
			setAudioResource(audioUrl);
		}

	}

	

	@Override
	public void onPlayState(Player.PlayState playState) {
	    //do nothing
	}


    @Override
    public void onProgress(int progress, int max, int type) {
        // Playback counts as finished when progress reaches max: the volume dialog is hidden
        // first, then the completion listener is told.
        if (progress == max) {
            if (activity instanceof BaseVolumnDialogActivity) {
                ((BaseVolumnDialogActivity) activity).hideVolumeDialog();
            }
            if (onPlayCompleteListener != null) {
                onPlayCompleteListener.onComplete();
            }
        }

    }

    @Override
    public void onPlayMode(Player.PlayMode playMode) {
        //do nothing.
    }

    @Override
	protected void onDetachedFromWindow() {
		// After detaching, the player is released; the card is not meant to play again once it
		// leaves the window.
		audioPlayer.release();
		super.onDetachedFromWindow();
	}

	public void stopPlay() {
        audioPlayer.reset("stopPlay");
	}
}
