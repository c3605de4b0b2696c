/*
 * Shows one book's units as swipeable pages, each holding a list of words, and plays word audio
 * either one tapped word at a time (SIGGLE_DIANDU) or as a sequence (LIANDU or GENDU). onCreate
 * reads the unit id and sets up the views, then loadReadParams loads the stored reading settings
 * and requests the unit list. That result comes back in onResult as task 9. From there, update and
 * download prompts may appear, and every path ends in setupPager. BookPagerAdapter loads each
 * unit's words on demand and keeps the adapters in adapterCache. Sequential playback runs
 * playWordAt, then playWord, then playAudio. onProgress advances currentIndex using repeatCounts
 * and posts PlayNextRunnable after playInterval, and the shared fields currentPage, currentIndex,
 * playMode and paused tie these steps together.
 */
package com.kk.yingyu100.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.kkads.ads.banner.BannerAd;
import com.kk.yingyu100.R;
import com.kk.yingyu100.data.AsyncDbHelper;
import com.kk.yingyu100.data.BookDataManager;
import com.kk.yingyu100.data.TaskExecutor.ResultCallback;
import com.kk.yingyu100.book.db.BookUtils;
import com.kk.yingyu100.book.db.BookWordQuery.WordRecord;
import com.kk.yingyu100.book.db.DictionaryDb;
import com.kk.yingyu100.book.db.UnitDao.UnitInfo;
import com.kk.yingyu100.download.DownloadUtils;
import com.kk.yingyu100.download.VoiceDownloader;
import com.kk.yingyu100.player.Player;
import com.kk.yingyu100.player.Player.PlayMode;
import com.kk.yingyu100.player.Player.PlayState;
import com.kk.yingyu100.player.Player.PlayerListener;
import com.kk.yingyu100.player.PlayerFactory;
import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.provider.SettingDao.SettingRow;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppConfig;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.CallStateMonitor;
import com.kk.yingyu100.utils.NetworkUtil;
import com.kk.yingyu100.utils.UiUtil;
import com.kk.yingyu100.view.AlertDialog;
import com.kk.yingyu100.view.AudioLoadingProcess;
import com.kk.yingyu100.view.ConfirmDialog;
import com.kk.yingyu100.view.ControllViewPager;
import com.kk.yingyu100.view.DownloadDialog;
import com.kk.yingyu100.view.ReadSettingView;
import com.kk.yingyu100.view.ViewPagerIndicator;

import java.util.LinkedList;
import java.util.List;

/**
 * Displays a single book's word list
 */
public class BookWordActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener, ResultCallback, PlayerListener {
	/**
	 * Read in onCreate, first as an int and then as a string. A value of 0 means no unit was
	 * given, so indexOfUnit opens the first page.
	 */
	public final static String UNIT_ID_EXTRA = "unit_id";
	public final static String INPUT_EXTRA = "input";
	/**
	 * When INPUT_EXTRA equals this value, loadReadParams replaces the title with the word-list
	 * string.
	 */
	public final static String SLIDING_MODE = "sliding";
	/**
	 * Made visible in playWord while a word's audio is being found or fetched. playAudio and the
	 * offline branches hide it again.
	 */
	AudioLoadingProcess loadingView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the int extra is missing or 0, the string extra is parsed instead. For example, "12"
		// gives 12, and a non-numeric string makes Integer.valueOf throw NumberFormatException.
		unitId = getIntent().getIntExtra(UNIT_ID_EXTRA, 0);
		if(unitId == 0){
		String extra = getIntent().getStringExtra(UNIT_ID_EXTRA);
		if(!TextUtils.isEmpty(extra)){
			unitId = Integer.valueOf(extra);
		} 
		}
		inputMode = getIntent().getStringExtra(INPUT_EXTRA);
		// The day or night mode picks both the layout and the normal word color. The highlight
		// color is the same in both modes.
		if (UiUtil.isDayMode(this)) {
			setContentView(R.layout.activity_bookword);
			normalTextColor = UiUtil.getColor2(getApplicationContext(), R.color.text_color);
		} else {
			setContentView(R.layout.activity_bookword_night);
			normalTextColor = UiUtil.getColor2(getApplicationContext(), R.color.text_color_night);
		}
		// Registered with the application object so calls can pause sequential playback. onDestroy
		// unregisters it.
		phoneStateListener = new PhoneCallListener();
		AppConfig.applicationLike.registerPhoneStateListener(phoneStateListener);
		highlightTextColor = UiUtil.getColor2(getApplicationContext(), R.color.green_94ceb2);
		// Order matters here. loadReadParams uses settingView and titleView, which initViews
		// assigns first, and it creates audioPlayer, which isVolumeDialogEnabled and onDestroy
		// rely on.
		initViews();
		initAds();
		loadReadParams();
		registerWordDetailReceiver();
		showVolumeDialog();
	}

	@Override
	protected boolean isVolumeDialogEnabled() {
		// The volume dialog is only offered while the player reports that it is playing.
		return audioPlayer.isPlaying("");
	}

	@Override
	protected void onResume() {
		setDarkStatusBar(false);
		super.onResume();
		Analytics.onEvent(this, "book_word_resume");
	}

	/**
	 * Fills the settings panel texts, copies the stored settings into fields, creates the player
	 * and starts the asynchronous unit-list request.
	 */
	private void loadReadParams() {
		settingView.setTexts(
				UiUtil.getString2(getApplicationContext(), R.string.read_params_book_word_title),
				UiUtil.getString2(getApplicationContext(),R.string.read_params_book_word_interval),
				UiUtil.getString2(getApplicationContext(),R.string.read_params_book_word__interval_detail),
				UiUtil.getString2(getApplicationContext(),R.string.read_params_book_word_read_count));
		// 1000 is the default interval shown in the settings panel, matching the millisecond unit
		// of playInterval.
		settingView.setDefaultTime(1000);
		// The reader style fields are reused here: styleTextColor holds the repeat count,
		// styleBackground holds the interval in ms, and styleSound holds auto-read. The spacing
		// (speed) is also passed to the player factory.
		SettingRow row = SettingDao.getSettingData(getApplicationContext());
		readCount  = row.styleTextColor;
		fontScale = row.styleSpacing;
		playInterval = row.styleBackground;
		autoRead = row.styleSound;
		// The player is built with the stored spacing value before applySettings pushes the values
		// to the panel.
		audioPlayer = PlayerFactory.createPlayer(fontScale);
		applySettings(playInterval, readCount, fontScale, autoRead);
		// Created before any page exists, so startPlayback and updateButtonVisibility can look up
		// per-page adapters once pages load.
		adapterCache = new SparseArray<BookWordActivity.WordListAdapter>();
		bookId = SettingDao.getBookId(this);
		// The answer arrives asynchronously in onResult with task id 9, and units stays null until
		// then.
		BookDataManager.getInstance().requestFilteredBooks(
				9, bookId,
				475L, this);
		if (SLIDING_MODE.equals(inputMode)) {
			titleView.setText(R.string.word_list);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open settings panel and only leaves the screen when the panel is
		// hidden.
		if (settingView.isPanelShown()) {
			settingView.hide();
		} else {
			super.onBackPressed();
		}
	}

	private void initViews() {
		maskLayer = findViewById(R.id.tv_mask_layer);
		pagerIndicator = (ViewPagerIndicator) findViewById(R.id.view_bookword_indicator);
		viewPager = (ControllViewPager)findViewById(R.id.vp_bookword);
		titleView = (TextView) findViewById(R.id.book_word_title);
		backButton = findViewById(R.id.btn_back);
		playButton = findViewById(R.id.btn_play);
		pauseButton = findViewById(R.id.btn_pause);
		continuousButton = findViewById(R.id.btn_liandu);
		followButton = findViewById(R.id.btn_gendu);

		followIcon = (ImageView)findViewById(R.id.iv_gendu);
		continuousIcon = (ImageView)findViewById(R.id.iv_liandu);
		
		loadingView = (AudioLoadingProcess)findViewById(R.id.view_loading_image);
		settingView = (ReadSettingView) findViewById(R.id.view_read_setting_view);
		// Pronunciation and speed controls are hidden for word lists, but the spacing value is
		// still kept in fontScale.
		settingView.setIsShowPronunciation(false);
		settingView.setIsShowSpeedPanel(false);
		
		settingButton = findViewById(R.id.btn_setting);
		bannerContainer = (ViewGroup)findViewById(R.id.bannerContainer);
		
		backButton.setOnClickListener(this);
		// The page-change listener is attached through the indicator, which only gets the pager in
		// setupPager, so onPageSelected cannot fire before then.
		pagerIndicator.setOnPageChangeListener(this);
		playButton.setOnClickListener(this);
		pauseButton.setOnClickListener(this);
		continuousButton.setOnClickListener(this);
		followButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		maskLayer.setOnClickListener(this);
		
		settingView.setOnPageSettingClickListener(new BookWordReadSettingListener(this));
		settingView.setOnAnimationListener(new BookWordReadSettingListener2(this));
	}
	/**
	 * Stores the interval in ms, the repeat count, the spacing and the auto-read flag b, then
	 * mirrors all four into the settings panel.
	 */
	protected void applySettings(int interval, int readCount, float fontScale,
			boolean b) {
		this.readCount = readCount;
		this.fontScale = fontScale;
		this.playInterval = interval;
		this.autoRead = b;
		settingView.setSettings(playInterval, readCount, fontScale, autoRead);
	}
	/**
	 * True only when the name is non-empty, a dictionary file exists, no download of it is
	 * running, and DownloadUtils.needsUpdate reports true. onResult and the network receiver use
	 * it to decide whether to offer the update dialog.
	 */
	private boolean isBookDownloaded(String bookName){
		return !TextUtils.isEmpty(bookName)
				&& DownloadUtils.hasDictFile(bookName)
				&& !DownloadUtils.isRunning(bookName)
				&& DownloadUtils.needsUpdate(bookName);
	}
	@Override
	public void onResult(int task, Object item) {
		switch (task) {
		case 9:
			// Unchecked cast: task 9 is expected to deliver a list of UnitInfo.
			units = (List<UnitInfo>) item;
			bookPath = BookUtils.getBookName(this);
			// A local book file that needs an update gets the update dialog. Any other case goes
			// through the database version check.
			if(isBookDownloaded(bookPath)){
				showUpdateDialog(bookPath);
			}else{
			checkBookUpdate();}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stays null unless registerNetworkReceiver has run, so unregistering is skipped
		// otherwise.
		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
		}
		// Clears pending PlayNextRunnable posts and resets the player. This has to happen before
		// release so that no delayed play reaches a released player.
		resetPlayback();
		AppConfig.applicationLike.unRegisterPhoneStateListener(phoneStateListener);
		audioPlayer.release();
		unregisterWordDetailReceiver();
		if(adBanner != null){
			adBanner.destroy();
		}
	}

	/**
	 * Starts a background download of the book only when storage is ready, no download of it is
	 * active, and AppUtils allows downloading it.
	 */
	private void prefetchBook(String bookName) {
		if (AppUtils.isStorageReady()
				&& !DownloadUtils.isActive(bookName)
				&& AppUtils.canDownload(this, bookName)) {
			DownloadUtils
					.startDownload(getApplicationContext(), bookName, false);
		}
	}
	private void showUpdateDialog(final String bookName){
		// Builds a new dialog only when none is on screen, so repeated calls (for example from
		// NetworkChangeReceiver) do not stack dialogs.
		if (dialog == null || !dialog.isShowing()) {
			dialog = new DownloadDialog(this);
			dialog.hideOnlineButton();

			// Wi-Fi and mobile data get different texts and listeners. With no connection, no
			// dialog is shown and the pager is built directly.
			if (NetworkUtil.isWifiConnected(getApplicationContext())) {
				dialog.setOutlineText(R.string.use_out_line_update);// 离线更新
				dialog.setContentText(R.string.dialog_alert_download_content_update);
				dialog.setPromptText(R.string.dialog_alert_download_content_prompt_update);
				dialog.setOfflineListener(new BookWordItemClickListener(this,bookName));
				dialog.setDismissListener(new BookWordCancelListener(this));
				dialog.show();
			} else if (NetworkUtil
					.isMobileConnected(getApplicationContext())) {
				dialog.setOutlineText(R.string.use_out_line_update_mobile);
				dialog.setContentText(R.string.dialog_alert_download_content_update_mobile);
				dialog.setPromptText(R.string.dialog_alert_download_content_prompt_update_mobile);
				dialog.setOfflineListener(new BookWordConfirmClickListener(this));
				dialog.setDismissListener(new BookWordDismissListener(this));
				dialog.show();
			} else{
				setupPager();
			}

		}
		
	}
	/**
	 * Listens for Wi-Fi state, Wi-Fi connection and general connectivity changes. The receiver is
	 * kept in a field so onDestroy can unregister it.
	 */
	final void registerNetworkReceiver(){

		networkReceiver = new NetworkChangeReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// 监听wifi是开启还是关闭
		intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		//监听wifi连接状态
		intentFilter.addAction("android.net.wifi.STATE_CHANGE");
		//监听手机网络
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(networkReceiver, intentFilter);
	}
	/**
	 * The pager opens at once if the dictionary database is up to date or if isBookDownloaded
	 * holds. Otherwise maybeShowUpdatePrompt decides whether to prompt first.
	 */
	private void checkBookUpdate() {
		final DictionaryDb dictDb = DictionaryDb.getInstance(bookPath);
		if (dictDb.isUpToDate()) {
			setupPager();
		} else {
			if(isBookDownloaded(bookPath)){
				setupPager();
			}else{
				maybeShowUpdatePrompt(bookPath);
			}
		}
	}

	/**
	 * Throttles the download prompt using two stored timestamps and the book's download state.
	 * Each early exit goes straight to setupPager.
	 */
	private void maybeShowUpdatePrompt(final String bookName) {
		final Context context = getApplicationContext();

		long lastTime = SettingDao.getText6Value(this);
		if (lastTime > 0) {
			final long currentTime = System.currentTimeMillis();
			// Whole days since the stored time, using integer division by 86,400,000 ms. For
			// example, 30 hours gives 1 and 20 hours gives 0, and only 0 passes the check below.
			final int interval = (int) ((currentTime - lastTime) / 86400000L);
			final int N_DAY = 7;
			if (interval < N_DAY && interval == 0) {
				setupPager();
				return;
			}
		}
		long enqueueTime = SettingDao.getText7Value(this);
		if (enqueueTime > 0) {
			final long currentTime = System.currentTimeMillis();
			final int interval = (int) ((currentTime - enqueueTime) / 86400000L);
			// Less than one elapsed day gives 0. A stored time in the future gives a negative
			// value, and both skip the prompt.
			if (interval <=0) {
				setupPager();
				 return;
				}
		}		
		// A queued, active or deleting download of this book means no prompt is needed, so the
		// pager opens directly.
		if (DownloadUtils.isQueued(bookName)) {
			setupPager();
			return;
		}
		if (DownloadUtils.isActive(bookName)) {
			setupPager();
			return;
		}
		if (DownloadUtils.isDictDeleting(bookName)) {
			setupPager();
			return;
		}
		if (DownloadUtils.isFileComplete(context, bookName)) {
			showDownloadDialog(bookName);
		} else {
			showDownloadDialog(bookName);
		}
		
	}

	/**
	 * Makes a fresh dialog each call without storing it in the dialog field, and wires its
	 * offline, online and cancel buttons and its dismissal to listeners that receive this
	 * activity.
	 */
	private void showDownloadDialog(final String bookName) {
		DownloadDialog dialog = new DownloadDialog(this);
		dialog.setOfflineListener(new AddWordClickListener(this,bookName,dialog));
		dialog.setOnlineListener(new ReviewClickListener(this,dialog));
		dialog.setCancelListener(new MarkWordClickListener(this,dialog));
		dialog.setDismissListener(new BookWordCancelListener2(this));
		dialog.show();
	}

	/**
	 * Linear search of units by id, which requires units to be loaded. For example, with ids [5,
	 * 8, 13], unit 8 gives 1, while 0 or an unknown id gives 0.
	 */
	private int indexOfUnit(int unitId) {
		if (unitId != 0) {
			for (int i = 0, size = units.size(); i < size; i++) {
				if (unitId == units.get(i).id) {
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * Several paths call this method. Because of the null checks, it builds the pager only once
	 * and only after units has arrived.
	 */
	final void setupPager() {
		if (units != null && pagerAdapter == null) {
			pagerAdapter = new BookPagerAdapter();
			viewPager.setAdapter(pagerAdapter);
			currentPage = indexOfUnit(unitId);
			// The start page is selected before the indicator is linked, so the indicator starts
			// on the requested unit.
			viewPager.setCurrentItem(currentPage);
			pagerIndicator.setViewPager(viewPager);
		}
	}

	/**
	 * Asks whether to play over mobile data. Both buttons get listeners holding the dialog, and
	 * the OK listener also gets the uri.
	 */
	private void showMobilePlayDialog(String uri) {
		final AlertDialog alertDialog = new AlertDialog(this);
		alertDialog.setTitle(R.string.dialog_net_play);
		alertDialog.setCancelText(R.string.no);
		alertDialog.setOkText(R.string.yes);
		alertDialog.setOnCancelClickListener(new BookWordPlayClickListener(this,alertDialog));
		alertDialog.setOnOkClickListener(new BookWordSetPlayListener(this,alertDialog,uri));
		alertDialog.show();
	}

	/**
	 * Plays at once when the voice file is already stored. Otherwise it downloads it, and
	 * BookWordDownloadListener handles the outcome.
	 */
	final void downloadAndPlay(String uri) {
		if (!VoiceDownloader.hasVoiceFile(uri)) {
			new VoiceDownloader().downloadVoiceWithListener(this, uri,
					new BookWordDownloadListener(this));
		} else {
			playAudio(uri);
		}
	}


	/**
	 * Locks paging and shows the loader, then picks the audio source. A stored file plays
	 * directly. With the book database present, the choice depends on needsUpdate and
	 * hasNewVersion. With no database, the network path in ensureAudioReady is used.
	 */
	private void playWord(WordRecord wordRecord) {
		loadingView.setVisibility(View.VISIBLE);
		viewPager.setScrollable(false); 
		// A stored file skips all network and database checks.
		if (VoiceDownloader.hasVoiceFile(wordRecord.audioUri)) {
			playAudio(wordRecord.audioUri);
		} else {
			final String bookName = BookUtils.getBookName(this);
			if (TextUtils.isEmpty(bookName)) {
				return;
			}

			// With the database present: if no update is needed, a newer version leads to
			// fetchWordVoice and no newer version to downloadVoice. If an update is needed,
			// ensureBookAudio is used.
			if (DictionaryDb.getInstance(bookName).isDbFilePresent()) {				
				if (!DownloadUtils.needsUpdate(bookName)) {		
					if (DownloadUtils.hasNewVersion(this, bookName)) {
						fetchWordVoice(bookName, wordRecord.id);
					} else {
						downloadVoice(bookName, wordRecord.id);
					}
				} else {
					ensureBookAudio(bookName, wordRecord.audioUri);
				}
			} else {
				ensureAudioReady(wordRecord.audioUri);
			}
		}

	}

	/**
	 * Plays over Wi-Fi without asking. Over mobile data it plays only when the mobile-voice
	 * setting is on, and otherwise shows a dialog leading to settings. With no network it undoes
	 * the loading state and shows a toast.
	 */
	private void ensureAudioReady(String uri) {

		// Fetch mp3 from audioUri
		if (NetworkUtil.isNetworkConnected(this)) {
			if (NetworkUtil.isMobileConnected(this)) {
				// Mobile play voice switch
				if (SettingDao.isMobileVoice(this)) {
					downloadAndPlay(uri);
				} else {
					UiUtil.showNetworkDialog(this, R.string.dialog_net_play_setting, R.string.go_to_setting,new BookWordScrollClickListener(this), new BookWordDialogCancelListener(this));
				}
			} else {
				downloadAndPlay(uri);
			}
		} else {
			loadingView.setVisibility(View.GONE);
			viewPager.setScrollable(true); 
			UiUtil.showShortToastRes(this, R.string.net_is_not_word);
		}
	}


	/**
	 * On mobile data and when offline, this goes straight to downloadVoice. On other connections
	 * it first asks for confirmation, and both buttons get the book name and word id.
	 */
	private void fetchWordVoice(final String bookName, final int wordId) {
		if (NetworkUtil.isNetworkConnected(this)) {
			if (NetworkUtil.isMobileConnected(this)) {
				downloadVoice(bookName, wordId);
			} else {
				showConfirmDialog(
						R.string.update_book_voice_dialog_text_wifi,
						R.string.update,
						R.string.cancel,new BookWordWordClickListener(this,bookName,wordId),
						new BookWordSimpleClickListener(this,bookName,wordId));
			}
		} else {
			downloadVoice(bookName, wordId);
		}
	}
	/**
	 * Asynchronous database query, tagged task 1, for the given word. BookWordSearchListener
	 * receives the result.
	 */
	final void downloadVoice(String bookName, int wordId) {
		AsyncDbHelper.getInstance().getText(1,
				bookName, wordId, new BookWordSearchListener(this));
	}

	/**
	 * Like ensureAudioReady, but on Wi-Fi it may first ask once to update the book file. With a
	 * download already queued or active, it simply plays.
	 */
	private void ensureBookAudio(final String bookName, final String uri) {
		if (NetworkUtil.isNetworkConnected(this)) {
			if (NetworkUtil.isMobileConnected(this)) {
				// Mobile play voice switch
				if (SettingDao.isMobileVoice(this)) {
					downloadAndPlay(uri);
				} else {
					UiUtil.showNetworkDialog(this, R.string.dialog_net_play_setting, R.string.go_to_setting,new BookWordHideClickListener(this), new BookWordHideCancelListener(this));
				}
			} else {
				// Check wifi, file needs update
				if (!DownloadUtils.isQueued(bookName) && !DownloadUtils.isActive(bookName)) {
					// After the prompt has been shown once, later words play without asking again
					// for the lifetime of this activity.
					if (forceUpdateShown) {
						downloadAndPlay(uri);
					} else {
						// Ask user to update book file
						showConfirmDialog(
								R.string.force_update_book_voice_dialog_text_wifi,
								R.string.update,
								R.string.cancel,
								new BookWordPairClickListener(this,uri,bookName),
								new BookWordSpeakClickListener(this,uri));
						forceUpdateShown = true;
					}
				} else {
					downloadAndPlay(uri);
				}

			}
		} else {
			loadingView.setVisibility(View.GONE);
			viewPager.setScrollable(true); 
			UiUtil.showShortToastRes(this, R.string.net_is_not_word);
		}
	}

	/**
	 * Same checks as prefetchBook, but it passes the activity rather than the application context
	 * to startDownload.
	 */
	final void prefetchBookFile(String bookName) {
		if (AppUtils.isStorageReady() && !DownloadUtils.isActive(bookName)
				&& AppUtils.canDownload(this, bookName)) {
			DownloadUtils.startDownload(this, bookName, false);
		}
	}

	/**
	 * Each button's listener is wrapped together with the dialog and this activity before being
	 * attached.
	 */
	private void showConfirmDialog(int dialogText, int positiveText,
			int negativeText, View.OnClickListener positiveListener,
			View.OnClickListener negativeListener) {
		final AlertDialog alertDialog = new AlertDialog(this);
		alertDialog.setTitle(dialogText);
		alertDialog.setCancelText(negativeText);
		alertDialog.setOkText(positiveText);
		alertDialog.setOnCancelClickListener(new NullableChainedClickListener(this,negativeListener,alertDialog));
		alertDialog.setOnOkClickListener(new ChainedClickListener(this,positiveListener,alertDialog));
		alertDialog.show();
	}

	/**
	 * Does nothing while the activity is finishing, so late download callbacks cannot start
	 * playback on a closing screen.
	 */
	final void playAudio(String audioUri) {
		if(isFinishing()){
			return;
		}
		loadingView.setVisibility(View.GONE);
		viewPager.setScrollable(true); 
		// The reset comes first so a previous word stops. The player is always given
		// PlayMode.LIANDU, while the activity's own playMode only decides the buttons and icons.
		audioPlayer.reset("849--setAudioResource");
		audioPlayer.play(VoiceDownloader.getVoicePath(audioUri),this,null,PlayMode.LIANDU);
		audioPlayer.seekTo(0, 0L,"setAudioResource");
		// In LIANDU or GENDU mode, the mode icon is lit and the pause button replaces play. In
		// single-word mode, both buttons are hidden.
		if (playMode == PlayMode.LIANDU) {
			continuousIcon.setImageResource(R.drawable.ic_lianxu_sel);
			playButton.setVisibility(View.GONE);
			pauseButton.setVisibility(View.VISIBLE);
		} else if (playMode == PlayMode.GENDU) {
			followIcon.setImageResource(R.drawable.ic_speker_sel);
			playButton.setVisibility(View.GONE);
			pauseButton.setVisibility(View.VISIBLE);
		}else if (playMode == PlayMode.SIGGLE_DIANDU){
			playButton.setVisibility(View.GONE);
			pauseButton.setVisibility(View.GONE);
		}
		setVolumeDialogVisible(true);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity. Anything else is taken to be a list row, whose tag
		// getView sets to a WordItemHolder.
		if (v.equals(backButton)) {
			finish();
		} else if (v.equals(followButton)) {
			// Tapping the active mode's button again stops playback. Tapping it otherwise restarts
			// the list in that mode from row 0.
			if (playMode == PlayMode.GENDU) {
				resetPlayback();
			} else {
				startPlayback(PlayMode.GENDU, 0);
			}
		} else if (v.equals(continuousButton)) {
			if (playMode == PlayMode.LIANDU) {
				resetPlayback();
			} else {
				startPlayback(PlayMode.LIANDU, 0);
			}
		} else if (v.equals(playButton)) {
			// In single-word mode, play starts a LIANDU run from row 0. Otherwise it replays the
			// word at currentIndex after a pause.
			if (playMode == PlayMode.SIGGLE_DIANDU) {
				startPlayback(PlayMode.LIANDU, 0);
			} else {
				startPlay();
			}
		} else if (v.equals(pauseButton)) {
			pausePlay();
		} else if (v.equals(settingButton)) {
			if (settingView.isPanelShown())
				settingView.hide();
			else {
				settingView.show();
			}
		} else if (v.equals(maskLayer)) {
			settingView.hide();
		} else {
			WordRecord record = ((WordItemHolder) v.getTag()).item;
			Intent intent = new Intent(this, BookWordDetailSlideActivity.class);
			intent.putExtra("unit_id",
					record.unitId);
			intent.putExtra("word",
					record.word);
			startActivity(intent);
			Analytics.onEvent(this, "book_word_item_click");
		}
	}


	/**
	 * Clears paused before playWordAt, because playWordAt does nothing while paused is true. The
	 * current word starts again from its beginning.
	 */
	private void startPlay() {
		paused = false;
		playButton.setVisibility(View.GONE);
		pauseButton.setVisibility(View.VISIBLE);
		playWordAt(currentIndex);
	}

	/**
	 * Has no effect in single-word mode. The paused flag stops onProgress from advancing and stops
	 * playWordAt.
	 */
	private void pausePlay() {
		if (playMode != PlayMode.SIGGLE_DIANDU) {
			paused = true;
			audioPlayer.pause("doPause----927");
			playButton.setVisibility(View.VISIBLE);
			pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns to single-word mode with every count and flag cleared. currentIndex is zeroed before
	 * highlightItem, which is called with highlight false and so resets every visible row to the
	 * normal color.
	 */
	final void resetPlayback() {
		if(handler != null){
			// A null token removes every pending callback and message, including queued
			// PlayNextRunnable posts.
			handler.removeCallbacksAndMessages(null);
		}
		
		hideVolumeDialog();
		scrolling = false;
		audioPlayer.reset("reset----938");
		currentIndex = 0;
		continuousIcon.setImageResource(R.drawable.ic_lianxu_pressed);
		followIcon.setImageResource(R.drawable.ic_speker_pressed);
		playButton.setVisibility(View.VISIBLE);
		pauseButton.setVisibility(View.GONE);
		playMode = PlayMode.SIGGLE_DIANDU;
		paused = false;
		if (pagerAdapter != null) {
			ListView listView = pagerAdapter.getListView(currentPage);
			if (listView != null) {
				highlightItem(listView, currentIndex, false);
			}
		}
	}

	/**
	 * Resets first, then creates the handler and runnable on first use. It takes the current
	 * page's word list and a zeroed repeat counter per word. If that page's words have not loaded
	 * yet, the mode is set but nothing plays.
	 */
	final void startPlayback(PlayMode playMode, int startPosition) {
		resetPlayback();
		if (adapterCache != null) {
			if (handler == null) {
				handler = new Handler();
				playNextRunnable = new PlayNextRunnable();
			}
			this.currentIndex = startPosition;
			this.playMode = playMode;
			WordListAdapter adapter = adapterCache.get(currentPage);
			if (adapter != null) {

				wordList = adapter.getWords();
				repeatCounts = new int[wordList.size()];
				playWordAt(currentIndex);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	/**
	 * Updates currentPage, attaches the shared scroll listener and refreshes the mode buttons.
	 * Playback is reset unless the scrolling flag is set.
	 */
	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		final ListView listView = pagerAdapter.getListView(position);
		if (listView != null) {
			listView.setOnScrollListener(scrollListener);
			if (!scrolling) {
				resetPlayback();
			}
			updateButtonVisibility(position);
		}
	}

	/**
	 * Scans the page's words until the first one with a non-empty audio uri. Pages whose adapter
	 * has not loaded yet are left unchanged.
	 */
	private void updateButtonVisibility(int position) {
		if (adapterCache != null && adapterCache.size() > 0) {
			WordListAdapter adapter = adapterCache.get(position);
			if (adapter != null) {
				boolean hasAudio = false;
				for (WordRecord wordRecord : adapter.getWords()) {
					if (hasAudio(wordRecord)) {
						hasAudio = true;
						break;
					}
				}
				// A unit without audio hides the continuous and follow buttons; one with audio shows them.
				followButton.setVisibility(hasAudio ? View.VISIBLE : View.GONE);
				continuousButton.setVisibility(hasAudio ? View.VISIBLE : View.GONE);
			}
		}
	}
	private boolean hasAudio(WordRecord wordRecord) {
		return !TextUtils.isEmpty(wordRecord.audioUri);
	}
	/**
	 * Registers through LocalBroadcastManager, so only broadcasts sent inside this app reach it.
	 */
	private void registerWordDetailReceiver(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.kk.yingyu100k.action.broadcast_word_detail");
		detailReceiver = new WordDetailReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(detailReceiver, intentFilter);
	}
	private void unregisterWordDetailReceiver(){
		if(detailReceiver != null){
			LocalBroadcastManager.getInstance(this).unregisterReceiver(detailReceiver);
		}
	}
	/**
	 * Moves the pager to the unit named in a detail-screen broadcast. notifyDataSetChanged then
	 * forces every page to be rebuilt.
	 */
	private class WordDetailReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(pagerAdapter != null){
				String action = intent.getAction();
				if(action.equals("com.kk.yingyu100k.action.broadcast_word_detail")){
					int unitId = intent.getIntExtra("param_word_detail_unit_id", 0);
					// Ids of 0 or less are ignored. An id not in units maps to page 0 through
					// indexOfUnit.
					if(unitId > 0){
						int index = indexOfUnit(unitId);
						if(index != currentPage){
							currentPage = index;
							viewPager.setCurrentItem(index);
							pagerAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}
	/**
	 * Stored as the row's tag and also as the voice button's tag. item and position are
	 * overwritten on every bind, so they always match the row's current content.
	 */
	class WordItemHolder {
		public TextView wordView;
		public TextView meaningView;
		public TextView evoView;
		public WordRecord item;
		public ImageView voiceButton;
		public int position;
	}

	/**
	 * Binds one unit's words to rows. It also acts as the click listener for every row's voice
	 * button.
	 */
	class WordListAdapter extends BaseAdapter implements View.OnClickListener {
		private final List<WordRecord> words;

		public WordListAdapter(List<WordRecord> words) {
			this.words = words;
		}

		public List<WordRecord> getWords() {
			return words;
		}

		@Override
		public int getCount() {
			return words.size();
		}

		@Override
		public Object getItem(int position) {
			return words.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Holders are created only for newly inflated rows. Recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {
				if (UiUtil.isDayMode(getApplicationContext())) {
					convertView = View
							.inflate(getApplicationContext(),
									R.layout.view_item_bookword, null);
				} else {
					convertView = View.inflate(getApplicationContext(),
							R.layout.view_item_bookword_night, null);
				}
				WordItemHolder holder = new WordItemHolder();
				holder.wordView = (TextView) convertView
						.findViewById(R.id.tv_left);
				holder.meaningView = (TextView) convertView
						.findViewById(R.id.tv_right);
				holder.meaningView.setSingleLine();
				// Parsing "END" gives TextUtils.TruncateAt.END, so long meanings end with an
				// ellipsis.
				holder.meaningView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
				holder.voiceButton = (ImageView) convertView
						.findViewById(R.id.item_book_word_voice);
				holder.evoView = (TextView) convertView.findViewById(R.id.tv_evo);
				convertView.setTag(holder);

				holder.voiceButton.setOnClickListener(this);

				if(position == 0){
					updateButtonVisibility(position);
				}
			}
			WordItemHolder holder = (WordItemHolder) convertView.getTag();
			WordRecord record = words.get(position);
			holder.evoView.setText(record.evo);
			holder.position = position;
			holder.item = record;
			holder.wordView.setText(record.word);
			// highlightItem reads this position tag to find the row of the word being played.
			holder.wordView.setTag(Integer.valueOf(position));
			// Restores the highlight when a recycled row is bound to the word currently playing.
			if (audioPlayer.isPlaying("678---ItemAdapter")
							&& currentIndex == position) {
				holder.wordView.setTextColor(highlightTextColor);
			} else {
				holder.wordView.setTextColor(normalTextColor);
			}
			holder.meaningView.setText(record.detail);

			if (!hasAudio(record)) {
				holder.voiceButton.setVisibility(View.GONE);
			} else {
				holder.voiceButton.setVisibility(View.VISIBLE);
			}
			convertView.setOnClickListener(BookWordActivity.this);
			// Lets onClick below get the bound word and position from the tapped button.
			holder.voiceButton.setTag(holder);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			WordItemHolder holder = (WordItemHolder) v.getTag();
			if (playMode == PlayMode.SIGGLE_DIANDU) {
				playWord(holder.item);
			} else {
				int startPosition = holder.position;
				startPlayback(playMode, startPosition);
			}
			Analytics.onEvent(BookWordActivity.this, "book_word_voice_click");

		}

		private boolean hasAudio(WordRecord wordRecord) {
			return !TextUtils.isEmpty(wordRecord.audioUri);
		}

	}

	/**
	 * One page per unit. Page views are recycled through recycledViews, and each page's ListView
	 * is kept in listViews by position.
	 */
	class BookPagerAdapter extends PagerAdapter {
		final BookWordActivity activity = BookWordActivity.this;
		public BookPagerAdapter() {
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String unitName = units.get(position).name;
			return BookWordDetailSlideActivity.trimAfterDot(unitName);
		}

		@Override
		public int getCount() {
			return units.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removed pages are queued for reuse, and instantiateItem takes from this queue before
			// inflating a new page.
			final View view = (View) object;
			container.removeView(view);
			recycledViews.add(view);
		}
		/**
		 * Returns null for pages not instantiated so far, and callers check for that.
		 */
		public ListView getListView(int index) {
			return listViews.get(index);
		}
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Create layout for each page here
			View view;
			if (recycledViews.size() == 0) {
				view = View.inflate(getApplicationContext(),
						R.layout.view_bookword_content, null);
			} else {
				view = recycledViews.removeFirst();
			}

			ListView listView = (ListView) view
					.findViewById(R.id.lv_bookword_content);
			if (listViews.get(position) != null) {
				listViews.remove(position);
			}
			listViews.put(position, listView);
			// Adapter needs to be retrieved from Activity
			WordListAdapter adapter = adapterCache.get(position);
			UnitInfo unitInfo = units.get(position);
			final int unitId = unitInfo.id;
			if (adapter == null) {
				BookDataManager.getInstance().requestCatalogEntries(
						10, unitId,
						124L, new BookWordListLoadListener(this,position,listView));
			} else {
				listView.setAdapter(adapter);
			}

			container.addView(view);
			return view;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
		}
		private final LinkedList<View> recycledViews = new LinkedList<View>();
		private final SparseArray<ListView> listViews = new SparseArray<ListView>();
		@Override
		public void notifyDataSetChanged(){
			pendingRefresh = getCount();
			super.notifyDataSetChanged();
		}
		private int pendingRefresh = 0;
		
		@Override
		public int getItemPosition(Object object) {
			if(pendingRefresh > 0){
				pendingRefresh--;
				return POSITION_NONE;
			}else{
				return super.getItemPosition(object);
			}
		}
	}

	/**
	 * Built once and reused. It opens only when not already showing, and touches outside it do not
	 * dismiss it.
	 */
	private void showCompleteDialog() {
		if (completeDialog == null) {
			completeDialog = new ConfirmDialog(this);
			completeDialog.setMessage(R.string.read_complete_tips);
			completeDialog.setCancelText(R.string.no);
			completeDialog.setOkText(R.string.yes);
			completeDialog.setCancelOnOutside(false);
			completeDialog.setCancelListener(new BookWordRefreshClickListener(this));
			completeDialog.setOkListener(new BookWordNextClickListener(this));
			completeDialog.setDismissListener(new BookWordRefreshCancelListener(this));
		}
		if (!completeDialog.isShowing()) {
			completeDialog.show();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * A track counts as finished when position equals duration. In sequential mode, if not paused,
	 * the next play is scheduled after playInterval.
	 */
	@Override
	public void onProgress(int position, int duration, int percent) {
		if (position == duration) {
			hideVolumeDialog();
		}
		if (playMode != PlayMode.SIGGLE_DIANDU && wordList != null && wordList.size() != 0
				&& repeatCounts != null && repeatCounts.length != 0
				&& position == duration && !paused) {
			hideVolumeDialog();
			if (currentIndex < repeatCounts.length) {
				// Repeat the current word until it was read readCount times, then move on
				int count = repeatCounts[currentIndex];
				// A word plays readCount times before moving on. With readCount 3, the count goes
				// 0, 1, 2, and at 2 (which is at least 2) currentIndex advances. A readCount of 0
				// or 1 advances after one play.
				if (count >= readCount - 1) {
					currentIndex++;
				} else {
					repeatCounts[currentIndex] = count + 1;
				}
				// Posted in both cases. playWordAt then handles either a repeat or the end of the
				// list.
				handler.postDelayed(playNextRunnable, playInterval);
			}
		}
	}

	@Override
	public void onPlayState(PlayState state) {
	}

	@Override
	public void onPlayMode(PlayMode mode) {
	}

	class PlayNextRunnable implements Runnable {

		@Override
		public void run() {
			playWordAt(currentIndex);
		}

	}

	/**
	 * On a connectivity change while Wi-Fi is connected, it offers the update dialog if
	 * isBookDownloaded holds. The guard in showUpdateDialog stops duplicates.
	 */
	class NetworkChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())){
				ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mWifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

				if(mWifi.getState()==NetworkInfo.State.CONNECTED){
					if(isBookDownloaded(bookPath)){
						showUpdateDialog(bookPath);
					}
				
				}
			}
		}
	}

	private PlayNextRunnable playNextRunnable;
	boolean scrolling;
	private PhoneCallListener phoneStateListener;
	private WordDetailReceiver detailReceiver;
	private Player audioPlayer;

	/**
	 * Words without audio are skipped by recursing with the next index. Past the last word, the
	 * final unit shows a toast and resets, and any other unit offers the completion dialog.
	 */
	private void playWordAt(int position) {
		if (pagerAdapter != null) {
			final ListView listView = pagerAdapter.getListView(currentPage);
			if (!paused && listView != null && wordList != null) {
				if (currentIndex < wordList.size()) {
					// Scroll to current position
					final WordRecord wordRecord = wordList.get(position);
					if (hasAudio(wordRecord)) {
						// The list keeps its scroll while the index lies in [first, last - 1). For
						// example, with rows 3 to 10 visible, indices 3 to 8 stay put and 9
						// scrolls the list so that row is at the top.
						if (currentIndex < listView.getLastVisiblePosition() - 1
								&& currentIndex >= listView
										.getFirstVisiblePosition()) {
							// Do nothing
						} else {
							listView.setSelection(currentIndex);
						}

						highlightItem(listView, currentIndex, true);
						playWord(wordRecord);
					} else {
						currentIndex++;
						playWordAt(currentIndex);
					}

				} else {
					if ((pagerAdapter.getCount() - 1) == currentPage){
						UiUtil.showShortToastRes(getApplicationContext(),
								R.string.unit_word_play_complete);
						resetPlayback();
					}
					else {
						// Show dialog asking whether to go to next unit
						showCompleteDialog();
					}
				}
			}
		}
	}

	/**
	 * Sets each visible row to the normal color, then colors the row whose position tag equals
	 * position, but only when highlight is true.
	 */
	private void highlightItem(ListView listView, int position, boolean highlight) {
		if (listView != null) {
			int firstVisiblePosition = listView.getFirstVisiblePosition();
			int lastVisiblePosition = listView.getLastVisiblePosition();
			for (; firstVisiblePosition <= lastVisiblePosition; firstVisiblePosition++) {
				// As the loop counter rises, the child index runs from last minus first down to 0,
				// so each visible child is visited once.
				View child = listView.getChildAt(lastVisiblePosition - firstVisiblePosition);
				if (child != null) {
					WordItemHolder holder = (WordItemHolder) child.getTag();
					if (holder != null) {
						TextView wordView = holder.wordView;
						wordView.setTextColor(normalTextColor);
						Integer itemPosition = (Integer) wordView.getTag();
						if (itemPosition != null && position == itemPosition.intValue() && highlight) {
							wordView.setTextColor(highlightTextColor);
						}
					}
				}
			}
		}
	}

	/**
	 * Set by pausePlay, and while true it stops both the advance in onProgress and playWordAt.
	 */
	private boolean paused;
	int playInterval;
	int readCount;
	float fontScale;
	/**
	 * Plays so far for each word of wordList, rebuilt as zeros by startPlayback.
	 */
	private int[] repeatCounts;
	/**
	 * Index into wordList of the word being played or played next. resetPlayback sets it back to
	 * 0.
	 */
	private int currentIndex;
	private Handler handler;
	/**
	 * The current page's words, taken when a sequence starts and not updated when the page
	 * changes.
	 */
	private List<WordRecord> wordList;
	private List<UnitInfo> units;
	private BookPagerAdapter pagerAdapter;
	private int highlightTextColor;
	private int normalTextColor;

	boolean autoRead = true;

	ControllViewPager viewPager;
	private View backButton;
	private View playButton;
	private View pauseButton;
	private View continuousButton;
	private View followButton;
	/**
	 * Makes the force-update question in ensureBookAudio appear at most once for each activity
	 * instance.
	 */
	private boolean forceUpdateShown;
	ConfirmDialog completeDialog;
	private TextView titleView;
	int currentPage;
	private int unitId;
	private String inputMode;

	private View settingButton;
	ReadSettingView settingView;
	View maskLayer;
	private ViewPagerIndicator pagerIndicator;
	DownloadDialog dialog;
	private String bookPath;
	/**
	 * Word adapters keyed by page index, read by startPlayback, updateButtonVisibility and
	 * instantiateItem.
	 */
	SparseArray<WordListAdapter> adapterCache;
	private ImageView continuousIcon;
	private ImageView followIcon;

	/**
	 * Single-word mode is the resting state, and resetPlayback always returns to it.
	 */
	PlayMode playMode = PlayMode.SIGGLE_DIANDU;
	private final AbsListView.OnScrollListener scrollListener = new BookWordScrollListener(this);
	private NetworkChangeReceiver networkReceiver;
	private ViewGroup bannerContainer;
	private BannerAd adBanner;
	private int bookId;
	/**
	 * Creates the banner inside bannerContainer with auto-refresh at interval 30 and starts
	 * loading. onDestroy destroys it.
	 */
	private void initAds() {
		adBanner = new BannerAd(
				this,
				bannerContainer,
				"YOUR_APP_KEY",
				"YOUR_APP_ID",
				"YOUR_VIEW_ID",
				"YOUR_PLACEMENT_ID",
				AppUtils.getChannel((Context) this));
		adBanner.setInterval(30);
		adBanner.setAutoRefresh(true);
		adBanner.setAdListener(new AdsMessageListener(this));
		adBanner.setStatKey("ads_word_list");
		adBanner.load();
	}
	/**
	 * Resumes only what a ring interrupted. A single-word session or a sequence the user had
	 * already paused leaves pausedByCall false, so onIdle does nothing. onOffhook keeps the pause
	 * until the call ends.
	 */
	class PhoneCallListener implements CallStateMonitor.CallStateCallback {
		private boolean pausedByCall;

		@Override
		public void onRinging(String number) {
			// Playback pauses when the phone rings and resumes when the call ends.
			pausedByCall = playMode != PlayMode.SIGGLE_DIANDU && !paused;
			pausePlay();
		}

		@Override
		public void onIdle(String number) {
			if (pausedByCall) {
				pausedByCall = false;
				startPlay();
			}
		}

		@Override
		public void onOffhook(String number) {
		}

	}


}
