/*
 * Shows the sentences of one listening item in a list and plays its audio through a Player,
 * highlighting the sentence being heard. The item id, audio URL and title come from the launching
 * intent. loadDetail starts a ListenDetailInfoRequest. When a local broadcast for the same audio
 * URL reports completion, setSentences builds the adapter and begins continuous play. Three modes
 * share one player: SIGGLE_DIANDU plays from one sentence up to the start of the following one,
 * LIANDU plays on through the list, and GENDU is started from its own button. The player reports
 * back through onProgress, which moves currentIndex and repaints the highlight, while stopPlayback
 * returns everything to single mode with the Play button showing.
 */
package com.kk.yingyu100.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kk.yingyu100.R;
import com.kk.yingyu100.download.VoiceDownloader;
import com.kk.yingyu100.player.Player;
import com.kk.yingyu100.player.Player.PlayMode;
import com.kk.yingyu100.player.Player.PlayState;
import com.kk.yingyu100.player.Player.PlayerListener;
import com.kk.yingyu100.player.PlayerFactory;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.LogUtils;
import com.kk.yingyu100.utils.UiUtil;
import com.kk.yingyu100.utils.net.ListenDetailInfoRequest;
import com.kk.yingyu100.utils.net.ListenDetailRequest;
import com.kk.yingyu100.utils.net.ListenDetailRequest.ListenDetail.ListenSentence;
import com.kk.yingyu100.view.SentenceListView;

import java.util.ArrayList;
import java.util.List;

public class ListenDetailActivity extends BaseActivity implements OnClickListener,
        PlayerListener {
    /**
     * Intent extra keys read by readIntentParams; callers put the item id, the audio URL and the
     * page title under them.
     */
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_AUDIO_URL = "audio_url";
    public static final String EXTRA_TITLE = "title";
    private int id;
    private String audioUrl;
    private String title;

    private ImageView btnContinuous;
    private ImageView btnSingleRepeat;
    private ImageView btnTranslate;
    private View btnBack;
    View btnPause;
    View btnPlay;
    View loadingView;
    
    View failedPanel;
    TextView failedInfoText;
    private TextView progressText;

    private SentenceListView sentenceList;
    private View playInfoPanel;
    private ProgressBar progressBar;

    private TextView timeText;

    private TextView titleText;

    private SentenceAdapter adapter;
    private boolean translationShown;

    Player player;
    /**
     * Mode this screen shows and passes to the player; stopPlayback sets it back to SIGGLE_DIANDU,
     * so it holds another mode only while that play session lasts.
     */
    Player.PlayMode playMode = PlayMode.SIGGLE_DIANDU;
    /**
     * Sentence whose audioSt playCurrent seeks to; it stays null until a mode start sets it, and
     * playCurrent does nothing while it is null.
     */
    ListenDetailRequest.ListenDetail.ListenSentence currentSentence;
    /**
     * In single-sentence play, the sentence after the one playing; onProgress stops playback once
     * progress reaches its audioSt. Null means play to the end of the audio.
     */
    private ListenDetailRequest.ListenDetail.ListenSentence nextSentence;
    /**
     * Index of the playing sentence in sentences, -1 before any play starts; onProgress moves it
     * as the player reports sentence changes.
     */
    int currentIndex = -1;
    List<ListenDetailRequest.ListenDetail.ListenSentence> sentences;
    /**
     * Row whose text currently has the selected colour, or -1 for none; refreshHighlight uses it
     * to clear the old row and to scroll only on change.
     */
    private int highlightedIndex = -1;

    /**
     * Used only to delay the refresh after a translation toggle.
     */
    private final Handler handler = new Handler();
    /**
     * Row text colours; the SentenceAdapter constructor fills both, so they are only valid once an
     * adapter exists.
     */
    private int normalColor;
    private int selectedColor;

    private FinishReceiver finishReceiver;
    
    private PhoneStateListener phoneStateListener;
    private TelephonyManager telephonyManager;
    
    /**
     * Kept so FinishReceiver can read the detail it cached; replaced on every retry.
     */
    private ListenDetailInfoRequest infoRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before findViews, which puts the title on the page.
        readIntentParams();

        // The layout depends on whether day mode is on; the adapter checks the same way for
        // row layouts and colours, so they match the screen.
        if (UiUtil.isDayMode(this.getApplicationContext())) {
            setContentView(R.layout.activity_listen_detail);
        }else{
            setContentView(R.layout.activity_listen_detail_night);
        }

        // Created before findViews and bindListeners so that every later click, callback and
        // isVolumeDialogEnabled call finds a player.
        player = PlayerFactory.createPlayer(1.0F);
        
        phoneStateListener = new CallStateListener();
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Listens for call state so a ringing phone pauses playback; onDestroy switches this off
        // with LISTEN_NONE.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        
        // findViews must come before bindListeners and loadDetail, which use the views it assigns.
        findViews();
        bindListeners();
        
        loadDetail();
    }
    
    @Override
    protected void onResume() {
        Analytics.onEvent(getApplicationContext(), "read_detail_resume");
        super.onResume();
    }

    /**
     * Hides the failure panel and shows the loading view, then creates a fresh request with this
     * activity handed to its listener. A click on the failed panel calls this again as a retry.
     */
    private void loadDetail() {
        failedPanel.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        infoRequest = new ListenDetailInfoRequest(this, new ListenDetailListener(this), id, audioUrl);
    }

    /**
     * Failure state: shows the panel with its message, hides the loading view and hides the play
     * controls.
     */
    final void showLoadFailed() {
        failedPanel.setVisibility(View.VISIBLE);
        failedInfoText.setText(R.string.loading_listen_detail_page_failed);
        loadingView.setVisibility(View.GONE);
        updatePlayInfoPanel(false);
    }

    /**
     * Fills the list once sentences are known and starts continuous play; ignored while the
     * activity is finishing. With no adapter and no sentences, the play panel stays hidden and
     * nothing plays. The first non-empty call stores the list and creates the adapter. Later calls
     * keep that first list and only call startContinuous again, which stops playback instead if
     * continuous play is already running.
     */
    void setSentences(List<ListenSentence> sentences) {
        if (isFinishing()) {
            return;
        }
        
        if (adapter == null && (sentences == null || sentences.size() == 0)) {
            playInfoPanel.setVisibility(View.GONE);
        } else {
            playInfoPanel.setVisibility(View.VISIBLE);
            if (adapter == null) {
                this.sentences = sentences;
                adapter = new SentenceAdapter();
                sentenceList.setAdapter(adapter);
            }
            startContinuous();
        }
    }   

    /**
     * Each extra is read only when the previous one was present: with id 0, audioUrl and title
     * stay null, and with an empty audio URL, title stays null. Missing values are logged, not
     * rejected.
     */
    private void readIntentParams() {
        Intent intent = getIntent();
        id = intent.getIntExtra(EXTRA_ID, 0);
        if (id == 0) {
            LogUtils.log("no id param");
        } else {
            audioUrl = intent.getStringExtra(EXTRA_AUDIO_URL);
            if (TextUtils.isEmpty(audioUrl)) {
                LogUtils.log("no audio_url param");
            } else {
                title = intent.getStringExtra(EXTRA_TITLE);
                if (TextUtils.isEmpty(title)) {
                    LogUtils.log("no title param");
                }
            }
        }
    }

    /**
     * Routes all buttons through onClick and listens for the local finish broadcast; onDestroy
     * unregisters the receiver.
     */
    private void bindListeners() {
        showVolumeDialog();
        btnBack.setOnClickListener(this);
        btnContinuous.setOnClickListener(this);
        btnSingleRepeat.setOnClickListener(this);
        btnTranslate.setOnClickListener(this);
        btnPause.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
        failedPanel.setOnClickListener(this);
        sentenceList.setOnItemClickListener(new ListenDetailItemClickListener(this));

        finishReceiver = new FinishReceiver();
        IntentFilter filter = new IntentFilter("com.kk.yingyu100.action.broadcast_listen_audio_finish");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(finishReceiver, filter);
    }

    /**
     * The volume dialog is allowed only while the player is playing.
     */
    @Override
    protected boolean isVolumeDialogEnabled() {
        return player.isPlaying("");
    }

    private void findViews() {
        progressText = (TextView) findViewById(R.id.tv_progress);
        failedInfoText = (TextView) findViewById(R.id.tv_failed_info);
        failedPanel = findViewById(R.id.ll_download_failed);
        btnBack = findViewById(R.id.page_button_back);
        btnContinuous = (ImageView) findViewById(R.id.btn_liandu);
        btnSingleRepeat = (ImageView) findViewById(R.id.btn_gendu);
        btnTranslate = (ImageView) findViewById(R.id.btn_translate);
        btnPause = findViewById(R.id.btn_pause);
        btnPlay = findViewById(R.id.btn_play);
        progressBar = (ProgressBar) findViewById(R.id.pb_play_progress);
        timeText = (TextView) findViewById(R.id.tv_time);
        loadingView = findViewById(R.id.view_loading_info);

        titleText = (TextView) findViewById(R.id.page_title);
        titleText.setText(title);

        sentenceList = (SentenceListView) findViewById(R.id.lv_sentence);
        playInfoPanel = findViewById(R.id.ll_play_info_panel);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by comparing the clicked view with each stored view.
        if (v.equals(btnBack)) {
            finish();
        } else if (v.equals(btnContinuous)) {
            startContinuous();
        } else if (v.equals(btnSingleRepeat)) {
            startSingleRepeat();
            Analytics.onEvent(getApplicationContext(), "listen_detail_gendu_click");
        } else if (v.equals(btnTranslate)) {
            toggleTranslation();
        } else if (v.equals(btnPause)) {
            pausePlayback();
        } else if (v.equals(btnPlay)) {
            // In single mode with nothing playing, Play first restarts continuous play from the
            // first sentence, then startPlayback resumes the player and swaps the buttons.
            if (playMode == PlayMode.SIGGLE_DIANDU) {
                if (!player.isPlaying("onClick")) {
                    startContinuous();
                }
            }
            startPlayback();
        } else if (v.equals(failedPanel)) {
            loadDetail();
        }
    }
    
    /**
     * Shows Pause instead of Play and resumes the player; in GENDU mode the play state is set to
     * USER_PAUSE before resuming.
     */
    private void startPlayback() {
        btnPause.setVisibility(View.VISIBLE);
        btnPlay.setVisibility(View.GONE);
        if (player.getPlayMode() == PlayMode.GENDU) {
            player.setPlayState(PlayState.USER_PAUSE);
        }
        player.resume("play");
    }
    
    /**
     * Shows Play instead of Pause, sets the play state to NORMAL and pauses; unlike stopPlayback
     * it keeps the position, mode and highlight.
     */
    private void pausePlayback() {
        btnPause.setVisibility(View.GONE);
        btnPlay.setVisibility(View.VISIBLE);
        player.setPlayState(PlayState.NORMAL);
        player.pause("pause");
    }
    
    /**
     * Plays from currentIndex in single mode, with the following sentence as the stop point for
     * onProgress. On the last sentence, or with currentIndex -1, nextSentence is null and playback
     * runs to the end of the audio. For example, with five sentences and currentIndex 2,
     * nextSentence is the one at index 3.
     */
    final void playNextSentence() {
        if (currentIndex >= 0 && currentIndex < sentences.size() - 1) {
            nextSentence = sentences.get(currentIndex + 1);
        } else {
            nextSentence = null;
        }
        playFrom(PlayMode.SIGGLE_DIANDU, currentIndex);
    }
    
    /**
     * Works as a toggle: while continuous play is running it stops; otherwise it starts continuous
     * play from the first sentence. currentSentence is set here because playCurrent seeks to its
     * audioSt.
     */
    private void startContinuous() {
        if (player.getPlayMode() == PlayMode.LIANDU && player.isPlaying("startLiandu")) {
            stopPlayback();
        } else {
            // reset to 0
            currentIndex = 0;
            currentSentence = (sentences == null || sentences.isEmpty()) ? null : sentences.get(currentIndex);
            playFrom(PlayMode.LIANDU, currentIndex);
        }
    }

    /**
     * Same toggle as startContinuous, for GENDU mode.
     */
    private void startSingleRepeat() {
        if (player.getPlayMode() == PlayMode.GENDU && player.isPlaying("startGendu")) {
            stopPlayback();
        } else {
            // reset to 0
            currentIndex = 0;
            currentSentence = (sentences == null || sentences.isEmpty()) ? null : sentences.get(currentIndex);
            playFrom(PlayMode.GENDU, currentIndex);
        }
    }
    
    /**
     * Shows or hides the play panel; when shown, the continuous and GENDU icons mark which of them
     * matches playMode, and single mode selects neither.
     */
    final void updatePlayInfoPanel(boolean visible) {
        if (visible) {
            playInfoPanel.setVisibility(View.VISIBLE);
            if (this.playMode == Player.PlayMode.SIGGLE_DIANDU) {
                // 单点
                btnSingleRepeat.setImageResource(R.drawable.sentence_gendu);
                btnContinuous.setImageResource(R.drawable.sentence_lianxu);
            } else if (this.playMode == Player.PlayMode.LIANDU) {
                // 连读
                btnSingleRepeat.setImageResource(R.drawable.sentence_gendu);
                btnContinuous.setImageResource(R.drawable.sentence_lianxu_selected);
            } else if (this.playMode == Player.PlayMode.GENDU) {
                // 跟读
                btnSingleRepeat.setImageResource(R.drawable.sentence_gendu_selected);
                btnContinuous.setImageResource(R.drawable.sentence_lianxu);
            }
        } else {
            playInfoPanel.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Resets the player and views first, then unregisters the phone listener and the finish
        // receiver before the base teardown.
        stopPlayback();

        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        phoneStateListener = null;

        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(finishReceiver);
        finishReceiver = null;

        super.onDestroy();
    }

    /**
     * Returns to the idle state: resets the player, empties the progress bar, sets single mode,
     * shows Play and redraws the icons. It also writes 00:00 to the progress text and repaints the
     * highlight, which now uses the normal colour since the player is not playing. The total time
     * in timeText is not cleared.
     */
    private void stopPlayback() {
        hideVolumeDialog();
        player.reset("reset");
        progressBar.setMax(0);
        progressBar.setProgress(0);
        playMode = PlayMode.SIGGLE_DIANDU;
        btnPause.setVisibility(View.GONE);
        btnPlay.setVisibility(View.VISIBLE);
        
        updatePlayInfoPanel(true);
                
        setTimeText(0, progressText);
        
        refreshHighlight();
    }

    /**
     * Common start for every mode. It returns without change when there is no adapter, no
     * sentences, or currentIndex already lies past the list; the check reads currentIndex, not
     * clickPosition. stopPlayback runs first and resets playMode to single, so the new mode must
     * be assigned after it.
     */
    private void playFrom(PlayMode playMode, int clickPosition) {
        if (adapter == null || sentences == null || sentences.size() == 0
                || currentIndex >= sentences.size()) {
            return;
        }
        stopPlayback();
        currentIndex = clickPosition;
        this.playMode = playMode;
        updatePlayInfoPanel(true);
        playCurrent();
    }

    /**
     * Starts the player on the whole audio with every sentence start, then seeks to
     * currentSentence. A URL starting with http is swapped for the local voice path, and the field
     * keeps that path, so the conversion happens once. Only single mode repaints the highlight
     * here; the other modes wait for onProgress to report a sentence.
     */
    private void playCurrent() {
        if (currentSentence == null) {
            return;
        }
        btnPause.setVisibility(View.VISIBLE);
        btnPlay.setVisibility(View.GONE);
        
        if (audioUrl.startsWith("http")) {
            audioUrl = VoiceDownloader.getVoicePath(audioUrl);
        }

        player.play(audioUrl, this, getAudioStarts(), playMode);
        player.seekTo(currentIndex, currentSentence.audioSt, "setAudioResource");
        setVolumeDialogVisible(true);
        if (playMode == PlayMode.SIGGLE_DIANDU) {
            refreshHighlight();
        }
    }

    /**
     * Collects each sentence's audioSt in list order, so index i of the result matches index i of
     * sentences; empty when sentences is null.
     */
    private List<Integer> getAudioStarts() {
        List<Integer> audioStarts = new ArrayList<Integer>();
        if (sentences != null) {
            for (ListenSentence sentence : sentences) {
                audioStarts.add(sentence.audioSt);
            }
        }
        return audioStarts;
    }

    /**
     * Flips whether the Chinese line of each row is visible and updates the icon and analytics
     * event. After rebinding the rows, any pending refresh is dropped and a new
     * ListenDetailRefreshRunnable is posted 80 ms later, so rapid taps leave just one queued.
     */
    private void toggleTranslation() {
        if (adapter == null) {
            return;
        }

        translationShown = !translationShown;
        if (translationShown) {
            btnTranslate.setImageResource(R.drawable.sentence_translate_selected);
            Analytics.onEvent(getApplicationContext(), "listen_detail_translate_open");
        } else {
            btnTranslate.setImageResource(R.drawable.sentence_translate);
            Analytics.onEvent(getApplicationContext(), "listen_detail_translate_close");
        }
        adapter.notifyDataSetChanged();
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new ListenDetailRefreshRunnable(this), 80L);
    }

    /**
     * Player callback. Progress equal to total means the end, which stops playback. Otherwise the
     * times and bar are updated, and a nextIndex other than -1 moves currentIndex to that
     * sentence. In single mode the sentence ends when progress reaches the next sentence's
     * audioSt: with nextSentence.audioSt at 8000, a progress of 7990 keeps playing and 8010 stops.
     */
    @Override
    public void onProgress(int total, int progress, int nextIndex) {
        if (total == progress) {
            stopPlayback();
        } else {
            // timeText is written only while empty, so the total shown is the first one reported;
            // the progress text is rewritten every time.
            setTimeText(total, timeText);
            setTimeText(progress, progressText);
            progressBar.setMax(total);
            progressBar.setProgress(progress);
            if (nextIndex != -1) {
                currentIndex = nextIndex;
                refreshHighlight();
            } else if (playMode == PlayMode.SIGGLE_DIANDU && nextSentence != null
                    && progress >= nextSentence.audioSt) {
                stopPlayback();
            }
        }

    }

    /**
     * Clears the previously highlighted row, then colours the current row with the selected colour
     * only while the player is playing. It scrolls to that row only when the index changed, so
     * progress ticks within one sentence do not keep moving the list.
     */
    final void refreshHighlight() {
        if (adapter != null) {
            if (highlightedIndex != -1) {
                setItemHighlight(highlightedIndex, false);
            }
            setItemHighlight(currentIndex, player.isPlaying("updateView"));
            if (currentIndex != highlightedIndex) {
                sentenceList.setSelection(currentIndex);
            }
            highlightedIndex = currentIndex;
        }
    }

    /**
     * Recolours both text lines of the row at position. When getChildView gives null for that
     * position, nothing changes.
     */
    private void setItemHighlight(int position, boolean highLight) {
        View child = sentenceList.getChildView(position);
        if (child != null) {
            ViewHolder holder = (ViewHolder) child.getTag();
            if (highLight) {
                holder.chineseText.setTextColor(selectedColor);
                holder.englishText.setTextColor(selectedColor);
            } else {
                holder.chineseText.setTextColor(normalColor);
                holder.englishText.setTextColor(normalColor);
            }
        }
    }

    /**
     * The player's state and mode callbacks are not used; this screen tracks mode itself in
     * playMode.
     */
    @Override
    public void onPlayState(PlayState playState) {

    }

    @Override
    public void onPlayMode(PlayMode playMode) {

    }

    // Writes the time as mm:ss; other views than the progress text are only written while empty
    private void setTimeText(long timeMs, TextView view) {
        if (!TextUtils.isEmpty(view.getText().toString()) && view != progressText) {
            return;
        }
        
        // Days and hours are split off but not printed, so the text shows only the minutes and
        // seconds inside the hour: 754000 ms gives 12:34, and 3725000 ms (1 h 2 min 5 s) gives
        // 02:05.
        long   day=timeMs/(24*60*60*1000);
        long   hour=(timeMs-day*24*60*60*1000)/(60*60*1000);
        long   min=((timeMs-day*24*60*60*1000)-hour*60*60*1000)/(60*1000);
        long   s=(timeMs-day*24*60*60*1000-hour*60*60*1000-min*60*1000)/1000;
        StringBuilder sb = new StringBuilder();
        String second = s < 10 ? "0" + s : "" + s;
        sb.insert(0, second);
        sb.insert(0, ":");
        String minute = min < 10 ? "0" + min : "" + min;
        sb.insert(0, minute);
        view.setText(sb.toString());
    }

    /**
     * Pauses whenever the screen is no longer visible; playback resumes only when Play is pressed.
     */
    @Override
    protected void onStop() {
        pausePlayback();
        super.onStop();
    }


    /**
     * Binds sentences to rows. Its constructor sets the activity's row colours from the day or
     * night palette, which is why highlighting waits for an adapter.
     */
    private class SentenceAdapter extends BaseAdapter {
        public SentenceAdapter() {
            if (UiUtil.isDayMode(ListenDetailActivity.this.getApplicationContext())) {
                normalColor = UiUtil.getColor2(ListenDetailActivity.this.getApplicationContext(),
                        R.color.text_color_night);
            } else {
                normalColor = UiUtil.getColor2(ListenDetailActivity.this.getApplicationContext(),
                        R.color.text_detail_color_night);
            }
            selectedColor = UiUtil.getColor2(ListenDetailActivity.this.getApplicationContext(),
                    R.color.text_seleted_color);
        }

        @Override
        public int getCount() {
            // sentences is non-null here, because setSentences only creates the adapter with a
            // non-empty list.
            return sentences.size();
        }

        @Override
        public Object getItem(int position) {
            return sentences.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // New rows are inflated from the day or night layout, get a ViewHolder as their tag
            // and start in the normal colour; recycled rows keep their holder and current colours.
            if (null == convertView) {
                View view = null;
                if (UiUtil.isDayMode(getApplicationContext())) {
                    view = View.inflate(ListenDetailActivity.this.getApplicationContext(),
                            R.layout.item_sentence_list, null);
                }else{
                    view = View.inflate(ListenDetailActivity.this.getApplicationContext(),
                            R.layout.item_sentence_list_night, null);
                }

                ViewHolder holder = new ViewHolder();
                holder.chineseText = (TextView) view
                        .findViewById(R.id.view_item_block_sectence_chinese);
                holder.englishText = (TextView) view
                        .findViewById(R.id.view_item_block_sectence_english);

                holder.chineseText.setTextColor(normalColor);
                holder.englishText.setTextColor(normalColor);

                view.setTag(holder);

                convertView = view;
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            ListenSentence sentence = sentences.get(position);

            holder.chineseText.setText(sentence.chinese);
            // INVISIBLE rather than GONE keeps the Chinese line's space, so rows keep their height
            // when the translation is toggled.
            if (translationShown) {
                holder.chineseText.setVisibility(View.VISIBLE);
            } else {
                holder.chineseText.setVisibility(View.INVISIBLE);
            }
            holder.englishText.setText(sentence.english);

            return convertView;
        }
    }

    class ViewHolder {
        public TextView chineseText;
        public TextView englishText;
    }

    /**
     * Pauses on ringing; no other call state resumes play.
     */
    class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                // pause while the phone is ringing
                case TelephonyManager.CALL_STATE_RINGING:
                    ListenDetailActivity.this.pausePlayback();
                    break;
                default:
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    /**
     * Only a broadcast whose audio URL extra equals this screen's audioUrl is handled, and a
     * missing complete flag counts as false. When the audio is complete and the request holds a
     * cached detail, its sentences fill the list; every other case shows the failure panel.
     */
    class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String audioUrl = intent
                    .getStringExtra("com.kk.yingyu100.action.param_listen_audio_url");
            
            if ("com.kk.yingyu100.action.broadcast_listen_audio_finish".equals(action)) {
                if (ListenDetailActivity.this.audioUrl.equals(audioUrl)) {
                    boolean complete = intent.getBooleanExtra("com.kk.yingyu100.action.param_listen_audio_complete", false);
                    if (complete) {
                        if (infoRequest != null && infoRequest.getCachedListenDetail() != null) {
                            setSentences(infoRequest.getCachedListenDetail().infos);
                        } else {
                            showLoadFailed();
                        }
                    } else {
                        showLoadFailed();
                    }
                }
            }
        }
    }
}
