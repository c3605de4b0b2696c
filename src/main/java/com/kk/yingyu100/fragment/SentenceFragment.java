/*
 * Shows a book's blocks as ViewPager pages, each a ListView of sentences, and plays the current
 * block's audio through a Player. initData asks BookDataManager for the blocks. The answer comes
 * back to onResult with id 7, which fills paragraphs, builds the pager, moves to the page of
 * unitId and, when autoPlay is set, starts the mode that readMode picks. Every mode start funnels
 * into loadAndPlayCurrent. It plays a cached file, looks up a local sound (answer id 13),
 * downloads, or asks about mobile data, before playAudio builds a fresh Player. The Player reports
 * back through onProgress, which moves the highlight, cuts single-sentence playback and, in LIANDU
 * mode, turns pages via SentenceHandler; resetPlayView returns the shared fields to idle.
 */
package com.kk.yingyu100.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kk.yingyu100.R;
import com.kk.yingyu100.activity.BaseVolumnDialogActivity;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.data.AsyncDbHelper;
import com.kk.yingyu100.data.BookDataManager;
import com.kk.yingyu100.data.TaskExecutor;
import com.kk.yingyu100.book.db.DictionaryDb;
import com.kk.yingyu100.book.db.BlockDao.Block;
import com.kk.yingyu100.book.db.BlockDao.Sentence;
import com.kk.yingyu100.download.VoiceDownloader;
import com.kk.yingyu100.player.Player;
import com.kk.yingyu100.player.Player.PlayMode;
import com.kk.yingyu100.player.Player.PlayState;
import com.kk.yingyu100.player.PlayerFactory;
import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.utils.AppConfig;
import com.kk.yingyu100.utils.CallStateMonitor;
import com.kk.yingyu100.utils.LogUtils;
import com.kk.yingyu100.utils.UiUtil;
import com.kk.yingyu100.utils.NetworkUtil;
import com.kk.yingyu100.view.ControllViewPager;
import com.kk.yingyu100.view.AlertDialog;
import com.kk.yingyu100.view.ActionCallback;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * <p>句子页面</p>
 *
 */
public class SentenceFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener,
        AdapterView.OnItemClickListener, TaskExecutor.ResultCallback, Player.PlayerListener, ActionCallback {
    public static final int STATE_LOADING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_STOPPED = 4;

    /**
     * 是否允许在中断播放后自动恢复
     **/
    private static final boolean AUTO_RESUME_ENABLED = true;

    /**
     * 自动恢复的过期时间，默认为60*1000毫秒
     */
    private static final int RESUME_TIMEOUT_MS = 60 * 1000;

    /**
     * Taken from getActivity() in getLayoutId; every SentenceCallback notification checks
     * instanceof on it first, so a host without that interface just receives none.
     */
    Activity activity2;

    /**
     * Set in onActivityCreated only when the host is a BaseVolumnDialogActivity; the volume dialog
     * calls elsewhere are skipped while it is null.
     */
    private BaseVolumnDialogActivity volumnActivity;

    /**
     * <p>翻页控制</p>
     */
    ControllViewPager viewPager;

    /**
     * <p>正在播放的句子</p>
     */
    private Sentence currentSentence;


    /**
     * <p>下一句所要播放的句子</p>
     */
    private Sentence nextSentence;


    /**
     * <p>播放进度条</p>
     */
    private ProgressBar progressBar;

    /**
     * <p>播放状态</p>
     */
    private TextView playInfoView;

    /**
     * <p>播放时长</p>
     */
    private TextView timeText;

    /**
     * <p>播放信息面板</p>
     */
    private View playInfoPanel;

    /**
     * <p>加载状态栏</p>
     */
    private View loadingView;

    /**
     * <p>播放按钮,在暂停后显示,点击使继续朗读</p>
     */
    private ImageButton playButton;

    /**
     * <p>暂停按钮,在朗读中显示,点击暂停播放</p>
     */
    private ImageButton pauseButton;

    /**
     * <p>播放信息面板状态</p>
     */
    private boolean panelShown;

    /**
     * <p>中文显示状态，为true时显示中文</p>
     */
    private boolean chineseShown;

    /**
     * <p>数据库段落</p>
     */
    private List<Block> paragraphs;

    /**
     * 翻页的适配器
     */
    private SentencePagerAdapter pagerAdapter;

    /**
     * <p>每页的列表适配器</p>
     */
    private SparseArray<SentenceListAdapter> listAdapters;

    /**
     * <p>当前段落的句子</p>
     */
    private Sentence[] currentSentences;

    /**
     * <p>当前页索引</p>
     */
    private int pageIndex;

    /**
     * <p>单元ID</p>
     */
    private int unitId;

    /**
     * <p>卷ID</p>
     */
    private int volumnId;

    /**
     * One-shot start flag: playAudio and downloadAndPlay do nothing unless it is true, and
     * playAudio clears it before playing so a later async result cannot start the audio again.
     */
    private boolean autoPlay;

    /**
     * Holds the block's audioUri, or the local path from result 13; playAudio turns an http value
     * into the downloaded file path, and a page change clears it.
     */
    private String audioUrl;

    /**
     * <p>播放器</p>
     */
    private Player player = PlayerFactory.createPlayer(true, 0, 1.0F);

    /**
     * 1, 2 or 3 as set by setReadMode; read when the blocks arrive in onResult to choose the
     * starting mode, and by playContinuous to choose which start callback the host gets.
     */
    private int readMode = 1;

    /**
     * Rate handed to PlayerFactory when playAudio builds a Player; stays 0 until setRepeatConfig
     * stores a value.
     */
    private float speed;

    /**
     * Both the repeat delay given to the Player and the wait before SentenceHandler starts the
     * next page in LIANDU mode.
     */
    private int delayMillis;

    private int sampleRate;

    /**
     * Row of the current page drawn in the selected color, or -1 for none; getView compares each
     * row position with it.
     */
    private int selectedPosition = -1;

    /**
     * Mode handed to player.play on the next playAudio. It is separate from player.getPlayMode():
     * resetPlayView sets this to DIANDU but sets the Player to SIGGLE_DIANDU.
     */
    private PlayMode playMode;

    /**
     * Created in onAttach and unregistered in onDetach with the same instance, so registration
     * lasts exactly while attached.
     */
    private PhoneStateCallback phoneStateCallback;

    /**
     * Time of the last pauseForBackground; while it is still 0, onStart sees a huge elapsed time
     * and resets instead of resuming.
     */
    private long pauseTimeMillis;

    /**
     * Set first in onDestroy so onResult drops blocks or sound paths that arrive after the
     * fragment is gone.
     */
    private boolean destroyed;

    /**
     * Any message posted here makes SentenceHandler call playContinuous; onProgress posts message
     * 0 after delayMillis to start the next page.
     */
    Handler handler = new SentenceHandler(this);

    /**
     * Item clicks are wired per page in SentencePagerAdapter.instantiateItem, not here.
     */
    @Override
    protected void initListeners() {
        viewPager.setOnPageChangeListener(this);
        pauseButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
    }

    /**
     * The block request is asynchronous, so resetPlayback runs right away and puts the views found
     * in initViews into the idle state before any data arrives.
     */
    @Override
    protected void initData() {
        loadBlocks();
        resetPlayback();
    }

    /**
     * Only resets the Player; unlike stopPlay, the panel, progress and highlight are left as they
     * are.
     */
    public void releasePlayback() {
        player.reset("realse");
    }

    public boolean isPanelShown() {
        return panelShown;
    }

    /**
     * <p>重置播放状态并通知Activity</p>
     */
    private void resetPlayback() {
        resetPlayView();
        if (activity2 instanceof SentenceCallback) {
            ((SentenceCallback) activity2).onPlayReady();
        }
    }

    /**
     * <p>播放数据初始化</p>
     */
    private void loadBlocks() {
        // The id 7 returns as actionId in onResult, where the blocks received are loaded into the
        // pager.
        BookDataManager.getInstance().requestAudioItems(7, volumnId, this);
    }

    @Override
    public void onAttach(Activity activity) {
        // Registered before super.onAttach and removed in onDetach, so calls pause and resume
        // playback only while attached.
        phoneStateCallback = new PhoneStateCallback();
        AppConfig.applicationLike.registerPhoneStateListener(phoneStateCallback);
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        AppConfig.applicationLike.unRegisterPhoneStateListener(phoneStateCallback);
        super.onDetach();
    }

    @Override
    protected void initViews(View view) {
        // Created here, so paragraphs is non-null once the views exist; onResult replaces its
        // contents rather than the list.
        paragraphs = new ArrayList<Block>();
        progressBar = (ProgressBar) view.findViewById(R.id.pb_play_progress);
        viewPager = (ControllViewPager) view.findViewById(R.id.sentence_viewpager);
        playInfoView = (TextView) view.findViewById(R.id.tv_play_info);
        playInfoPanel = view.findViewById(R.id.ll_play_info_panel);
        playButton = (ImageButton) view.findViewById(R.id.btn_play);
        pauseButton = (ImageButton) view.findViewById(R.id.btn_pause);
        timeText = (TextView) view.findViewById(R.id.tv_time);
        loadingView = view.findViewById(R.id.view_loading_info);
    }

    /**
     * <p>设置单元ID</p>
     *
     * @param unitId 单元ID
     */
    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    /**
     * <p>设置卷ID</p>
     */
    public void setVolumnId(int volumnId) {
        this.volumnId = volumnId;
    }

    /**
     * <p>设置是否自动播放</p>
     */
    public void setAutoPlay(boolean isAutoPlay) {
        this.autoPlay = isAutoPlay;
    }

    /**
     * <p>设置播放模式</p>
     */
    public void setReadMode(PlayMode playMode) {
        if (playMode == PlayMode.GENDU) {
            readMode = 2;
        } else if (playMode == PlayMode.LIANDU) {
            readMode = 1;
        } else {
            readMode = 3;
        }
    }

    /**
     * <p>获取播放模式</p>
     */
    public PlayMode getPlayMode() {
        return player.getPlayMode();
    }

    /**
     * <p>清理数据</p>
     */
    public void clearAdapter() {
        if (null != viewPager) {
            viewPager.setAdapter(null);
            pagerAdapter = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (activity2 instanceof BaseVolumnDialogActivity) {
            volumnActivity = (BaseVolumnDialogActivity) activity2;
            volumnActivity.showVolumeDialog();
        }

        // Both ids must be set through setUnitId and setVolumnId before the host activity is
        // created; a zero in either logs and closes the host.
        if (unitId == 0) {
            LogUtils.logInvalidState();
            activity2.finish();
        } else {
            if (volumnId == 0) {
                LogUtils.logInvalidState();
                activity2.finish();
            }

        }
    }

    @Override
    protected int getLayoutId() {
        this.activity2 = getActivity();
        // The layout choice depends on the display mode at inflation time. The list rows make the
        // same check, so the pages and the rows use matching layouts.
        return UiUtil.isDayMode(activity2) ? R.layout.fragment_sentence: R.layout.fragment_sentence_night;
    }

    @Override
    public void onDestroy() {
        // Flag raised before the Player is released so any result still in flight is ignored by
        // onResult.
        destroyed = true;
        player.release();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Two outcomes. When the Player is in SIGGLE_DIANDU, the idle mode from resetPlayView, the
        // tapped sentence is loaded and played alone. Otherwise the running playback seeks to it.
        // Any exception ends the click silently.
        try {
            if (paragraphs == null || paragraphs.size() == 0 || pageIndex >= paragraphs.size()) {
                return;
            }
            Block paragraph = paragraphs.get(this.pageIndex);
            if(paragraph == null || paragraph.sentences==null){
            	return;
            }
            
            currentSentences = paragraph.sentences;
            if (player.getPlayMode() == PlayMode.SIGGLE_DIANDU && pageIndex != -1) {

                if (pageIndex >= paragraphs.size()) {
                    pageIndex = paragraphs.size() - 1;
                }

                currentSentences = paragraph.sentences;

                selectedPosition = position;
                // position comes from the page's list, whose row count is currentSentences.length,
                // so it indexes this block.
                currentSentence = currentSentences[position];
                // The last sentence gets no nextSentence, so onProgress never cuts it and it plays
                // to the block's end; with 5 sentences, tapping row 4 leaves nextSentence null.
                if (position < (currentSentences.length - 1)) {
                    nextSentence = currentSentences[position + 1];
                } else {
                    nextSentence = null;
                }

                playMode = PlayMode.SIGGLE_DIANDU;

                // Needed because playAudio only starts when autoPlay is set.
                autoPlay = true;

                loadAndPlayCurrent();

            } else if (position< currentSentences.length) {
                Sentence sentence = currentSentences[position];
            	selectedPosition = position;
                // Seeks the playing audio to the sentence start, then repaints the list so the new
                // row is highlighted and scrolls it into view.
                player.seekTo(selectedPosition, sentence.startTime, "onItemClick");
                SentenceListAdapter adapter = listAdapters.get(pageIndex);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                ListView listView = pagerAdapter.getListView(pageIndex);
                if (listView != null) {
                    listView.setSelection(position);
                }
                // The pause button is shown because a seek leaves playback running.
                pauseButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Moves to the page whose block id equals unitId and starts reading. If no block matches,
     * pageIndex keeps its old value. Any mode other than LIANDU starts GENDU.
     */
    public void playFromCurrentUnit(PlayMode mode) {
        // 设置播放模式
        int index = 0;
        // 切换到当前记录的的单元
        for (Block block : paragraphs) {
            if (block.id == unitId) {
                pageIndex = index;
                break;
            }
            ++index;
        }

        viewPager.setCurrentItem(pageIndex);

        autoPlay = true;
        if (mode == PlayMode.LIANDU) {
            playContinuous();// 连读
        } else {
            playGendu();
        }
    }

    @Override
    public void onProgress(int duration, int progress, int currentSentenceId) {
        // progress equal to duration means the paragraph finished. In continuous mode the pager
        // advances one page, and after delayMillis the handler starts that page. After the last
        // page the index stays on that page and playback is reset.
        if (progress == duration && listAdapters != null) // 自动切换到下一段
        {
            // Clears the highlight on the finished page; the page-advance below runs only when
            // that page's list adapter exists.
            selectedPosition = -1;
            SentenceListAdapter adapter = listAdapters.get(pageIndex);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                progressBar.setMax(0);
                progressBar.setProgress(0);
                if(getPlayMode()== PlayMode.LIANDU){
                    try {
                        pageIndex++;
                        if (pageIndex >= paragraphs.size()) {
                            pageIndex = paragraphs.size() - 1;
                            resetPlayback();
                            return;
                        }
                        viewPager.setCurrentItem(pageIndex);
                        // Set so the playAudio reached through the delayed playContinuous actually
                        // starts the new page.
                        autoPlay = true;
                        handler.sendEmptyMessageDelayed(0, delayMillis);
                    } catch (Exception e) {
                        resetPlayback();
                    }

                }else{
                    resetPlayback();
                }
            }
        } else {
            // Mid-paragraph progress. The bar takes the raw duration and position, and
            // updateTimeText writes the duration only once per playback, while timeText is empty.
            progressBar.setMax(duration);
            progressBar.setProgress(progress);
            updateTimeText(duration);
            if (currentSentenceId != -1) {
                SentenceListAdapter adapter = listAdapters.get(pageIndex);
                if (adapter == null) {
                    return;
                }
                adapter.notifyDataSetChanged();
                // Scrolls only when the old highlighted row is the second-to-last visible one.
                // With rows 0 to 7 visible and row 6 highlighted, moving to sentence 7 calls
                // setSelection(7).
                if (selectedPosition != currentSentenceId && pagerAdapter != null) {
                    ListView listView = pagerAdapter.getListView(pageIndex);
                    if (selectedPosition ==listView.getLastVisiblePosition()-1) {
                        listView.setSelection(currentSentenceId);
                    }
                    selectedPosition = currentSentenceId;
                }
            }

            if (currentSentences != null && currentSentenceId!=-1&&activity2 instanceof SentenceCallback) {
                SentenceCallback callback = (SentenceCallback) activity2;
                // The Player's sentence index is checked against the array before the host gets
                // that sentence.
                if (currentSentenceId < currentSentences.length) {
                    callback.onSentenceChanged(currentSentences[currentSentenceId]);
                }
            }
            // Single-sentence playback ends once progress reaches the next sentence's start. If
            // nextSentence.startTime is 4200, a progress of 4210 resets the Player and the view.
            if (player.getPlayMode() == PlayMode.SIGGLE_DIANDU && nextSentence != null
                    && progress >= nextSentence.startTime) {
                player.reset("onItemClick");
                resetPlayback();
            }
        }
    }

    /**
     * Shown as mm:ss after subtracting whole days and hours; time 125000 gives min 2, s 5, shown
     * as "02:05". An already filled timeText is left untouched.
     */
    private void updateTimeText(long time) {
        if (TextUtils.isEmpty(timeText.getText().toString())) {
            long day = time / (24 * 60 * 60 * 1000);
            long hour = (time - day * 24 * 60 * 60 * 1000) / (60 * 60 * 1000);
            long min = ((time - day * 24 * 60 * 60 * 1000 - hour * 60 * 60 * 1000) / (60 * 1000));
            long s = (time - day * 24 * 60 * 60 * 1000 - hour * 60 * 60 * 1000 - min * 60 * 1000) / 1000;
            String miniteString = min < 10 ? "0" + min : "" + min;
            String secondString = s < 10 ? "0" + s : "" + s;
            timeText.setText(miniteString + ":" + secondString);
        }
    }

    /**
     * <p>获取当前卷ID</p>
     *
     * @return 卷ID
     */
    public int getVolumnId() {
        return volumnId;
    }

    /**
     * <p>获取当前单元ID</p>
     *
     * @return 单元ID
     */
    public int getUnitId() {
        return unitId;
    }

    /**
     * <p>设置播放信息面板显示状态</p>
     *
     * @param isShow 显示状态
     */
    public void setPanelShown(boolean isShow) {
        // Only the flag is stored when nothing is playing; while playing the panel is made
        // visible, and it is never hidden here.
        this.panelShown = isShow;
        if (player.isPlaying("setIsShow")) {
            if (playInfoPanel != null) {
                playInfoPanel.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {


    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageSelected(int position) {
        selectPage(position);
    }

    /**
     * <p>空间切换</p>
     *
     * @param index 索引
     */
    private void selectPage(int index) {
        // pageIndex must change first, because resetPlayback and applyChineseVisibility both read
        // listAdapters at pageIndex.
        pageIndex = index;
        audioUrl = null;
        Block block = paragraphs.get(pageIndex);
        // The block's unitId feeds volumnId and its id feeds unitId, the same id that indexOfUnit
        // and playFromCurrentUnit match pages by.
        volumnId = block.unitId;
        unitId = block.id;
        // Stops the previous page's audio; audioUrl was cleared above so that page's URL is not
        // reused.
        player.reset("pageSelected");
        resetPlayback();
        notifyActivityPrefix(block.unitName);
        applyChineseVisibility(chineseShown);
        if (activity2 instanceof SentenceCallback) {
            ((SentenceCallback) activity2).onChapterChanged(block.pageStart);
        }
    }



    /**
     * <p>重置播放界面</p>
     */
    public void resetPlayView() {

        // Returns to the idle state. The Player is put in SIGGLE_DIANDU so the next list tap plays
        // one sentence, and the pager is made scrollable again after downloadAndPlay locked it.
        if (volumnActivity != null) {
            volumnActivity.hideVolumeDialog();
        }
        nextSentence = null;
        timeText.setText("");
        playInfoPanel.setVisibility(View.GONE);
        progressBar.setMax(0);
        progressBar.setProgress(0);
        playInfoView.setText("");
        currentSentences = null;
        selectedPosition = -1;
        playMode = PlayMode.DIANDU;
        viewPager.setScrollable(true);
        player.setPlayMode(PlayMode.SIGGLE_DIANDU);
        // The size check avoids a lookup before any page adapter exists, as during initData.
        if (listAdapters != null && listAdapters.size() != 0) {
            SentenceListAdapter adapter = listAdapters.get(pageIndex);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * <p>停止播放</p>
     */
    public void stopPlay() {
        // Stops audio through the Player first, then clears the panel, progress and highlight.
        player.reset("stopPlay");
        resetPlayView();
    }

    /**
     * <p>获取中文显示状态</p>
     *
     * @return true表示显示中文
     */
    public boolean getChineseMode() {
        return chineseShown;
    }

    /**
     * <p>根据单元索引获取在PageIndex中的位置</p>
     *
     * @param unitId 单元ID
     */
    private int indexOfUnit(int unitId) {
        // Linear search by block id; a missing id or null list yields page 0, so the pager always
        // gets a valid first page when blocks exist.
        if (paragraphs != null) {
            final int size = paragraphs.size();
            for (int i = 0; i < size; ++i) {

                if (paragraphs.get(i).id == unitId) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * <p>通知Activity更新标题</p>
     *
     * @param unitName 单元名称
     */
    private void notifyActivityPrefix(String unitName) {
        // Sends the text before the first dot as the prefix; "3.Colors" gives "3". A name with no
        // dot or starting with one sends nothing.
        if (!TextUtils.isEmpty(unitName)) {
            int index = unitName.indexOf(".");
            if (index > 0) {
                String prefix = unitName.substring(0, index);
                if (activity2 instanceof SentenceCallback) {
                    ((SentenceCallback) activity2).onPrefixChanged(prefix);
                }
            }
        }
    }

    @Override
    public void onResult(int actionId, Object results) {
        // Results arriving after onDestroy or while detached are dropped.
        if (!destroyed && isAdded()) {

            switch (actionId) {
                case 7:
                    if (paragraphs != null || !destroyed || isAdded()) {
                        // Blocks are applied only while pageIndex is 0; on any other page the
                        // result only moves the pager back to pageIndex.
                        if (pageIndex == 0) {
                            paragraphs.clear();
                            // results must be a List of Block for request id 7; the cast is
                            // unchecked.
                            paragraphs.addAll((List<Block>) results);
                            // A new pager adapter also replaces listAdapters, so list adapters of
                            // earlier data are dropped.
                            pagerAdapter = new SentencePagerAdapter();
                            viewPager.setAdapter(pagerAdapter);
                            if (paragraphs == null || paragraphs.size() == 0) {
                                // 没有数据，显示加载提示
                                loadingView.setVisibility(View.VISIBLE);
                            } else {
                                // Opens the page of unitId, or page 0 when it is absent, before
                                // the host gets that block's prefix.
                                pageIndex = indexOfUnit(unitId);
                                viewPager.setCurrentItem(pageIndex);
                                notifyActivityPrefix(paragraphs.get(pageIndex).unitName);
                                if (autoPlay) {
                                    // readMode values other than 1, 2 and 3 leave the pages loaded
                                    // without playing.
                                    switch (readMode) {
                                        case 1: // 连读
                                            playContinuous();
                                            break;
                                        case 2: // 跟读
                                            playGendu();
                                            break;
                                        case 3: // 点读
                                            playDiandu();
                                            break;
                                    }
                                }
                            }
                        } else {
                            viewPager.setCurrentItem(pageIndex);
                        }
                    }
                    break;
                // 本地音频路径查询结果
                case 13:
                    if (isAdded()) {
                        // A null path means no local sound was found; a found path plays only if
                        // autoPlay is still set.
                        audioUrl = (String) results;
                        if (audioUrl != null) {
                            playAudio();
                        } else {
                            UiUtil.showShortToastRes(activity2, R.string.audio_is_not_exsit);
                        }
                    }
                    break;
                default:
                    LogUtils.logUnhandledResult(actionId);
                    break;
            }
        }
    }

    /**
     * Rows for one page's sentences. It reads the outer chineseShown and selectedPosition on every
     * getView, so notifyDataSetChanged is how display and highlight changes reach the screen.
     */
    public class SentenceListAdapter extends BaseAdapter {

        private final LayoutInflater inflater;

        /**
         * <p>句子数据</p>
         */
        private Sentence[] sentences;

        /**
         * <p>构造函数</p>
         *
         * @param sentences 句子数据
         */
        public SentenceListAdapter(Sentence[] sentences) {
            // A null array becomes an empty one, so getCount returns 0 instead of failing.
            if (sentences == null) {
                this.sentences = new Sentence[0];
            } else {
                this.sentences = sentences;
            }

            inflater = (LayoutInflater) activity2.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return sentences.length;
        }

        @Override
        public Object getItem(int position) {
            return sentences[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            sentenceItemHolder holder = null;

            // New rows get the day or night layout and a holder; recycled rows reuse both, so the
            // mode is fixed when a row is first inflated.
            if (convertView == null) {
                if (UiUtil.isDayMode(activity2)) {
                    view = inflater.inflate(R.layout.view_item_block_sentence, null);
                } else {
                    view = inflater.inflate(R.layout.view_item_block_sentence_night, null);
                }
                holder = new sentenceItemHolder();
                holder.englishView = (TextView) view.findViewById(R.id.view_item_block_sectence_english);
                holder.chineseView = (TextView) view.findViewById(R.id.view_item_block_sectence_chinese);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (sentenceItemHolder) convertView.getTag();
            }

            Sentence sentence = sentences[position];
            holder.chineseView.setText(sentence.chinese);
            holder.englishView.setText(sentence.english);
            // chineseShown true shows the Chinese line. Rows whose content is blank are hidden
            // either way.
            if (chineseShown && !TextUtils.isEmpty(sentence.chinese.trim())) {
                holder.chineseView.setVisibility(View.VISIBLE);
            } else {
                holder.chineseView.setVisibility(View.GONE);
            }

            // The highlighted row gets the selected color; the rest get the day or night detail
            // color, applied to both text lines.
            int color = UiUtil.getColor2(activity2, R.color.text_seleted_color);

            if (selectedPosition != position) {
                if (UiUtil.isDayMode(getActivity())) {
                    color = UiUtil.getColor2(activity2, R.color.text_detail_color);
                } else {
                    color = UiUtil.getColor2(activity2, R.color.text_detail_color_night);
                }
            }
            holder.chineseView.setTextColor(color);

            holder.englishView.setTextColor(color);
            return view;
        }

        public class sentenceItemHolder {
            /**
             * <p>英文部分</p>
             */
            public TextView englishView;
            /**
             * <p>中文部分</p>
             */
            public TextView chineseView;
        }
    }

    /**
     * Pages are recycled: destroyItem keeps each removed page view and instantiateItem reuses the
     * oldest one. The list adapter for each position is kept across recycling, and getListView
     * returns the ListView first recorded for a position.
     */
    private class SentencePagerAdapter extends PagerAdapter{

        private LinkedList<ViewGroup> recycledViews = null;

        private final LayoutInflater inflater;

        private final SparseArray<ListView> listViews;

        public SentencePagerAdapter(){
            super();
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            recycledViews = new LinkedList<ViewGroup>();
            // Writes the outer listAdapters, so building this adapter starts every page with fresh
            // list adapters.
            listAdapters = new SparseArray<>();
            listViews = new SparseArray<>();
        }

        @Override
        public int getCount() {
            // Reads paragraphs live, so its contents must not change without the pager being
            // notified.
            return paragraphs.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ViewGroup view = (ViewGroup) object;
            container.removeView(view);
            recycledViews.add(view);
        }

        public ListView getListView(int position){
            return listViews.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup viewGroup = null;

            PagerItemHolder holder;

            if (recycledViews.size() == 0) {
                viewGroup = (ViewGroup) inflater.inflate(R.layout.view_item_block_viewpeger, null, false);
                holder = new PagerItemHolder();
                holder.listView = (ListView) viewGroup.findViewById(R.id.view_item_block_listview);
                viewGroup.setTag(holder);
            } else {
                // A reused page keeps its holder, so only the list's adapter needs to be swapped.
                viewGroup = recycledViews.removeFirst();
                holder = (PagerItemHolder) viewGroup.getTag();
            }

            Block paragraph = paragraphs.get(position);
            SentenceListAdapter listAdapter = listAdapters.get(position);

            // A page's list adapter is created once per position and reused when that page comes
            // back.
            if (listAdapter == null) {
                listAdapter = new SentenceListAdapter(paragraph.sentences);
                listAdapters.put(position, listAdapter);
            }

            holder.listView.setAdapter(listAdapter);
            holder.listView.setOnItemClickListener(SentenceFragment.this);

            if (listViews.get(position) == null){
                listViews.put(position, holder.listView);
            }

            container.addView(viewGroup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return viewGroup;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }

        public class PagerItemHolder {
            ListView listView;
        }


    }


    /**
     * <p>该接口完成朗读控制器和Activity之间的连接</p>
     *
     *
     */
    public interface SentenceCallback {
        /**
         * <p>句子变化</p>
         *
         * @param sentence 新的句子
         */
        public void onSentenceChanged(Sentence sentence);

        /**
         * <p>章节变化</p>
         *
         * @param chapter 章节名称
         */
        public void onChapterChanged(String chapter);

        /**
         * <p>卷名字</p>
         *
         * @param prefix 卷表示
         */
        public void onPrefixChanged(String prefix);

        /**
         * <p>显示模式变化</p>
         *
         * @param chineseShown 中文显示状态
         */
        public void onDisplayModeChanged(boolean chineseShown);

        /**
         * <p>开始播放前准备</p>
         */
        public void onPlayPrepare();

        /**
         * <p>播放状态已重置</p>
         */
        public void onPlayReady();

        /**
         * <p>下载开始</p>
         */
        public void onDownloadStart();

        /**
         * <p>连读开始</p>
         */
        public void onLianduStarted();

        /**
         * <p>跟读开始</p>
         */
        public void onGenduStarted();

        /**
         * <p>朗读暂停</p>
         */
        public void onPlayPaused();

        /**
         * <p>朗读停止</p>
         */
        public void onPlayStopped();

        /**
         * <p>点读</p>
         */
        public void onDianduStarted();
    }

    /**
     * @see ActionCallback#onLianduClick()
     */
    @Override
    public void onLianduClick() {
        // An empty block list ignores the click; autoPlay is set first so playAudio will start.
        if (paragraphs != null && paragraphs.size() != 0) {
            autoPlay = true;
            playContinuous();
        }
    }

    /**
     * @see ActionCallback#onDianduClick()
     */
    @Override
    public void onDianduClick() {
        // playDiandu sets autoPlay itself.
        if (paragraphs != null && paragraphs.size() != 0) {
            playDiandu();
        }
    }

    /**
     * @see ActionCallback#onGenduClick()
     */
    @Override
    public void onGenduClick() {
        if (paragraphs != null && paragraphs.size() != 0) {
            autoPlay = true;
            playGendu();
        }
    }

    /**
     * @see ActionCallback#onChineseToggleClick()
     */
    @Override
    public void onChineseToggleClick() {
        if (paragraphs != null && paragraphs.size() != 0) {
            // The flag flips only while blocks exist, so the toggle has no effect before loading.
            chineseShown = !chineseShown;
            applyChineseVisibility(chineseShown);
        }
    }

    /**
     * hideChinese(!display) stores display in chineseShown. Only the current page is refreshed;
     * other pages pick up the flag when their rows are next drawn. The host is told only when that
     * page has an adapter.
     */
    private void applyChineseVisibility(boolean display) {
        SentenceListAdapter adapter = listAdapters.get(pageIndex);
        hideChinese(!display);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            if (activity2 instanceof SentenceCallback) {
                ((SentenceCallback) activity2).onDisplayModeChanged(chineseShown);
            }
        }
    }

    /**
     * <p>跟读</p>
     */
    private void playGendu() {
        // A second start while GENDU is already playing does nothing; callers set autoPlay before
        // this.
        if (player.getPlayMode() == PlayMode.GENDU && player.isPlaying("startGendu")) {
            return;
        }
        playMode = PlayMode.GENDU;
        if (activity2 instanceof SentenceCallback) {
            ((SentenceCallback) activity2).onGenduStarted();
        }
        loadAndPlayCurrent();
    }

    /**
     * <p>是否包含本地音频文件</p>
     *
     * @return true 表示存在音频文件
     */
    private boolean hasLocalAudio() {
        // Local audio counts as present only for a non-empty book name whose DictionaryDb reports
        // isUpToDate.
        String bookName = com.kk.yingyu100.book.db.BookUtils.getBookName(activity2);
        if (TextUtils.isEmpty(bookName)) {
            return false;
        }

        DictionaryDb dictionaryDb = DictionaryDb.getInstance(bookName);
        return dictionaryDb.isUpToDate();
    }

    /**
     * <p>获得当前页的段落</p>
     *
     * @return 段落
     */
    public Block getCurrentParagraph() {
        // Returns null when nothing is loaded; otherwise pageIndex must be inside the list.
        if (paragraphs != null && paragraphs.size() != 0) {
            return paragraphs.get(pageIndex);
        }
        return null;
    }

    /**
     * <p>加载当前段落句子音频并进行播放</p>
     */
    private void loadAndPlayCurrent() {
        // The highlight is kept only when the Player is idle in SIGGLE_DIANDU, which keeps the row
        // onItemClick just tapped.
        if (player.getPlayMode() != PlayMode.SIGGLE_DIANDU || player.isPlaying("startRead")) {
            selectedPosition = -1;
        }
        // An out-of-range page stops here without touching the Player.
        if (paragraphs == null || pageIndex < 0 || pageIndex >= paragraphs.size()) {
            return;
        }
        Block paragraph = paragraphs.get(pageIndex);
        currentSentences = paragraph.sentences;
        // The old audio is stopped before the new source is chosen, since some branches below
        // finish asynchronously.
        player.reset("startRead");
        SentenceListAdapter adapter;
        if(pageIndex>=listAdapters.size()){
            adapter = listAdapters.get(listAdapters.size()-1);
        }else{
            adapter = listAdapters.get(pageIndex);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Source order: cached voice file, then a local sound looked up with id 13, then the
        // network. On mobile data the setting decides between downloading and asking; with no
        // network only a toast shows.
        audioUrl = paragraph.audioUri;
        // 声音文件已经存在了吗？
        if (!VoiceDownloader.hasVoiceFile(audioUrl)) {
            // 检查是否存在本地声音文件
            if (hasLocalAudio()) {
                String bookName = com.kk.yingyu100.book.db.BookUtils.getBookName(activity2);
                AsyncDbHelper.getInstance().getSound(13, bookName, paragraph.id, this);
            } else {
                if (NetworkUtil.isMobileConnected(activity2)) {
                    boolean isMobileVoice = SettingDao.isMobileVoice(activity2);
                    if (isMobileVoice) {
                        downloadAndPlay();
                    } else {
                        showNetDialog();
                    }
                } else if (!NetworkUtil.isNetworkConnected(activity2)) {
                    UiUtil.showShortToastRes(activity2, R.string.net_is_not_word);
                } else {
                    downloadAndPlay();
                }
            }
        } else {
            playAudio();
        }
    }

    private List<Integer> collectItemIds() {
        // Each sentence's startTime, cast to int, is passed to the Player as a sentence boundary;
        // with no sentences the list is empty.
        List<Integer> itemIds = new ArrayList<Integer>();
        if (currentSentences != null) {
            for (Sentence sentence : currentSentences) {
                itemIds.add((int) sentence.startTime);
            }
        }
        return itemIds;
    }

    /**
     * <p>播放声音</p>
     */
    final void playAudio() {

        // Runs only once per autoPlay request and only with a non-empty source; the flag is
        // cleared first.
        if (autoPlay && !TextUtils.isEmpty(audioUrl)) {
            autoPlay = false;
            if (activity2 instanceof SentenceCallback) {
                ((SentenceCallback) activity2).onPlayPrepare();
            }
            playInfoPanel.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
            if (audioUrl.startsWith("http")) {
                audioUrl = VoiceDownloader.getVoicePath(audioUrl);
            }
            // The old Player is released and replaced, so delayMillis and speed from
            // setRepeatConfig take effect on this play.
            if (player != null) {
                player.release();
                player = null;
            }

            player = PlayerFactory.createPlayer(true, delayMillis, speed);

            // 多媒体播放
            player.play(audioUrl, this, collectItemIds(), playMode);

            player.setRepeat(delayMillis, true);

            // Single-sentence mode seeks to the tapped sentence's start, which needs
            // currentSentence set by onItemClick; other modes start from 0.
            if (playMode == PlayMode.SIGGLE_DIANDU) {
                player.seekTo(selectedPosition, currentSentence.startTime, "setAudioResource");
            } else {
                player.seekTo(selectedPosition, 0, "setAudioResource");
            }

            if (volumnActivity != null) {
                volumnActivity.setVolumeDialogVisible(true);
            }
        }
    }

    private void showNetDialog() {
        // No dialog is shown over a finishing host. Cancel only dismisses; OK is handled by
        // NetPlaySetListener.
        if (activity2 != null && activity2.isFinishing()) {
            return;
        }
        AlertDialog alertDialog = new AlertDialog(activity2);
        alertDialog.setTitle(R.string.dialog_net_play);
        alertDialog.setCancelText(R.string.no);
        alertDialog.setOkText(R.string.yes);

        alertDialog.setOnCancelClickListener(new DialogDismissListener(this,alertDialog));
        alertDialog.setOnOkClickListener(new NetPlaySetListener(this,alertDialog));

        alertDialog.show();
    }

    final void downloadAndPlay() {

        // Pages are locked while the voice downloads; AudioDownloadListener gets this fragment,
        // and resetPlayView unlocks the pager.
        if (autoPlay) {
            if (!VoiceDownloader.hasVoiceFile(audioUrl)) {
                viewPager.setScrollable(false);
                if (activity2 instanceof SentenceCallback) {
                    ((SentenceCallback) activity2).onDownloadStart();
                }
                new VoiceDownloader().downloadVoiceWithListener(activity2, audioUrl, new AudioDownloadListener(this));
            } else {
                playAudio();
            }
        }
    }

    /**
     * <p>连读</p>
     */
    final void playContinuous() {
        // Past the last page reading ends with a reset; a LIANDU start while LIANDU is already
        // playing does nothing.
        if (paragraphs != null && pageIndex >= paragraphs.size()) {
            resetPlayback();
            return;
        }
        if (player.getPlayMode() == PlayMode.LIANDU && player.isPlaying("startLiandu")) {
            return;
        }
        playMode = PlayMode.LIANDU;
        if (activity2 instanceof SentenceCallback) {
            if (readMode == 1) {
                ((SentenceCallback) activity2).onLianduStarted();
            } else {
                ((SentenceCallback) activity2).onDianduStarted();
            }
        }
        // Marks the first row before loading, and loadAndPlayCurrent may clear it again.
        selectedPosition = 0;
        loadAndPlayCurrent();
    }

    public void playDiandu() {
        // Unlike playGendu, this sets autoPlay itself, so callers need not.
        if (player.getPlayMode() == PlayMode.DIANDU && player.isPlaying("startDiandu")) {
            return;
        }

        autoPlay = true;
        playMode = PlayMode.DIANDU;
        if (activity2 instanceof SentenceCallback) {
            ((SentenceCallback) activity2).onDianduStarted();
        }
        loadAndPlayCurrent();
    }

    /**
     * @see View.OnClickListener#onClick(View)
     */
    @Override
    public void onClick(View v) {
        if (v.equals(pauseButton)) {
            pausePlay();
            Analytics.onEvent(getActivity(),"sentence_read_pause_click");
        } else if (v.equals(playButton)) {
            resumePlay();
        }
    }

    /**
     * <p>设置中文显示模式</p>
     *
     * @param hide 为true时隐藏中文
     */
    public void hideChinese(boolean hide) {
        // The stored value is the inverse of hide.
        chineseShown = !hide;
    }

    /**
     * <p>播放</p>
     */
    public void resumePlay() {
        // The buttons swap before resuming whatever state the Player is in.
        pauseButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        if (player.getPlayMode() == PlayMode.GENDU) {
            player.setPlayState(PlayState.USER_PAUSE);
        }
        player.resume("play");
    }

    /**
     * <p>暂停</p>
     */
    public void pausePlay() {
        // Does nothing unless audio is playing, so onPlayPaused fires once per pause.
        if (isPlaying()) {
            pauseButton.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            player.setPlayState(PlayState.NORMAL);
            player.pause("pause");
            if (activity2 instanceof SentenceCallback) {
                ((SentenceCallback) activity2).onPlayPaused();
            }
        }
    }

    /**
     * <p>是否正在播放</p>
     *
     * @return true表示正在播放
     */
    public boolean isPlaying() {
        return player.isPlaying("isPlaying");
    }

    /**
     * <p>播放暂停</p>
     */
    public void pauseForBackground() {
        pausePlay();
        // The time is recorded even when nothing was playing.
        pauseTimeMillis = System.currentTimeMillis();
    }

    /**
     * <p>未在播放时：暂停未超时则继续播放，否则重置播放状态</p>
     */
    @Override
    public void onStart() {
        super.onStart();
        // Resumes if the last background pause was at most 60 s ago; otherwise, or if it never
        // happened, it resets. A pause 30 s ago resumes.
        if (!isPlaying()) {
            if (AUTO_RESUME_ENABLED && (System.currentTimeMillis() - pauseTimeMillis <= RESUME_TIMEOUT_MS)) {
                resumePlay();
            } else {
                resetPlayback();
                stopPlay();
            }
        }
    }

    class PhoneStateCallback implements CallStateMonitor.CallStateCallback {
        /**
         * Records whether audio was playing when the phone rang, so onIdle resumes only playback
         * that the call paused.
         */
        private boolean pausedByCall;

        @Override
        public void onIdle(String incomingNumber) {
            if (pausedByCall) {
                pausedByCall = false;
                resumePlay();
            }
        }

        @Override
        public void onRinging(String incomingNumber) {
            // The state must be read before pausePlay, which stops playback.
            pausedByCall = isPlaying();
            pausePlay();
        }

        @Override
        public void onOffhook(String incomingNumber) {

        }
    }

    @Override
    public void onPlayState(PlayState playState) {
        // The hint is posted with runOnUiThread; the playState argument is not passed on.
        if (activity2 instanceof SentenceCallback) {
            activity2.runOnUiThread(new ShowHintRunnable(this));
        }
    }

    @Override
    public void onPlayMode(PlayMode broadcastStoppedPlayMode) {
        if (activity2 instanceof SentenceCallback) {
            activity2.runOnUiThread(new HideHintRunnable(this));
        }
    }

    /**
     * <p>更新Repeat播放</p>
     *
     * @param delay  延迟时间
     * @param repeat 重复参数
     * @param rate   播放速度
     */
    public void setRepeatConfig(int delay, int repeat, float rate) {
        // The delay reaches the current Player at once; delay and speed are also used for the
        // Player built on the next playAudio.
        delayMillis = delay;
        sampleRate = repeat;
        speed = rate;
        player.setRepeat(delay, true);
    }

}
