/*
 * Plays a local file through Android's MediaPlayer and reports progress to a PlayerListener, with
 * the same pause and resume planning as NativePlayer. Each resume starts a SystemProgressThread
 * that ticks every INTERVAL_MS while the MediaPlayer plays. SystemProgressHandler turns each tick
 * into onProgress with an anchor from findIndex. reset releases the MediaPlayer, so the next play
 * builds a new one.
 */
package com.kk.yingyu100.player;

import static com.kk.yingyu100.player.Player.PlayMode.AB_REPEAT;
import static com.kk.yingyu100.player.Player.PlayMode.AUTO_PLAY;
import static com.kk.yingyu100.player.Player.PlayMode.GENDU;
import static com.kk.yingyu100.player.Player.PlayMode.LIANDU;
import static com.kk.yingyu100.player.Player.PlayMode.SIGGLE_DIANDU;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.kk.yingyu100.stats.Analytics;

import java.io.FileInputStream;
import java.util.List;

public class SystemPlayer implements Player {
    private       boolean      repeatEnabled;
    private       int          repeatDelay;
    private       PlayMode     playMode      = SIGGLE_DIANDU;
    private MediaPlayer    mediaPlayer;
    /**
     * Assigned by SystemLooperTask once its thread runs; until then pause does nothing and no
     * repeat messages are planned.
     */
    Handler      handler;
    /**
     * Replaced only when play builds a new MediaPlayer, that is on the first play or the first
     * play after reset.
     */
    PlayerListener listener;
    private       List<Integer> positions;
    private       int          currentIndex  = -1;
    /**
     * Built with the default Handler constructor, so ticks run on the Looper of the constructing
     * thread, which must have one.
     */
    private final SystemProgressHandler progressHandler;
    private       SystemProgressThread  progressThread;
    private       long                  lastUpdateTime;
    private       int                   positionIndex = -1;
    private PlayState playState = PlayState.NORMAL;

    protected SystemPlayer() {
        this(false, 0);
    }

    protected SystemPlayer(boolean repeat, int delayTime) {
        repeatEnabled = repeat;
        repeatDelay = delayTime;
        progressHandler = new SystemProgressHandler();
        (new Thread(new SystemLooperTask(this))).start();
    }

    @Override
    public void setPlayState(PlayState playState) {
        this.playState = playState;
    }
    @Override
    public void release() {
        reset("");
        if (handler != null) {
            handler.getLooper().quit();
        }
    }

    @Override
    public int getPositionAt(int i) {
        return positions.get(i);
    }

    @Override
    public void setPlayMode(PlayMode playMode) {
        this.playMode = playMode;
        if (playMode == GENDU
            || playMode == AB_REPEAT
            || playMode == LIANDU) {
            playState = PlayState.USER_PAUSE;
        } else {
            playState = PlayState.NORMAL;
        }
    }

    @Override
    public void play(String path, PlayerListener listener, List<Integer> positions, PlayMode playMode) {
        if (mediaPlayer == null) { // 创建
            this.listener = listener;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new SystemCompletionListener(this));
        }
        currentIndex = -1;
        this.positions = positions;
        if (playMode != null) {
            setPlayMode(playMode);
        }
        try {
            // The file is opened by descriptor and prepared synchronously before any start.
            FileInputStream fis = new FileInputStream(path);
            mediaPlayer.setDataSource(fis.getFD());
            mediaPlayer.prepare();
            // SIGGLE_DIANDU and AUTO_PLAY start at once; the repeat modes wait for playAt or
            // seekTo.
            if (this.playMode == SIGGLE_DIANDU
                        || this.playMode == AUTO_PLAY) {
                resume("_A19");
            }
            fis.close();
        } catch (Exception e) {
            // Reports the top frame of a fresh Throwable, which is this method, together with the
            // exception text.
            StackTraceElement stackTraceElement =
                    new Throwable().getStackTrace()[0];
            Analytics.reportError(stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber(),
                    e.toString(),
                    "error_report_other",
                    "error_other_utils");
        }
    }

    @Override
    public void playAt(int position) {
        // Unlike NativePlayer.playAt, this starts playback when it is stopped; if it is already
        // playing, resume does nothing and no pause is re-planned.
        currentIndex = position;
        positionIndex = position;
        resume("_A17");    }

    @Override
    public boolean isPlaying(String s) {
        boolean result = false;
        try {
            if (mediaPlayer != null) {
                result = mediaPlayer.isPlaying();
            }
        } catch (Error | Exception ignored) {
        }
        return result;
    }

    @Override
    public void resume(String url) {
        // Pending messages are cleared even when the player is already playing and nothing else
        // happens.
        cancelPendingMessages();
        try {
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                // Only one polling thread runs at a time: the old one is interrupted before a
                // replacement starts.
                if (progressThread != null) {
                    progressThread.interrupt();
                }
                progressThread = new SystemProgressThread();
                progressThread.start();
                if (listener != null) {
                    listener.onPlayMode(playMode);
                }
                scheduleProgress();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public PlayState getPlayState() {
        return playState;
    }

    /**
     * 清空所有消息
     */
    final void cancelPendingMessages() {
        if (handler != null) {
            handler.removeMessages(MODE_TWO);
            handler.removeMessages(MODE_ONE);
        }
    }

    /**
     * 安排自动暂停
     */
    private void scheduleProgress() {
        cancelPendingMessages();
        if (repeatDelay > 0 && repeatEnabled && handler != null) {
            if (playState == PlayState.USER_PAUSE
                    && (playMode == GENDU
                        || playMode == LIANDU
                        || playMode == AB_REPEAT)) {
                if (System.currentTimeMillis() - lastUpdateTime > INTERVAL_MS * 2) {
                    if (positionIndex < 1) {
                        positionIndex = 1;
                    } else {
                        positionIndex = positionIndex + 1;
                    }
                }
                if (positionIndex < positions.size()) {
                    // A delay under 155 is negative; Handler treats it as zero, so the pause fires
                    // at once.
                    int delay = computeDelay();
                    // 提前155毫秒暂停
                    handler.sendEmptyMessageDelayed(MODE_TWO, delay - 155);
                }
            }
            lastUpdateTime = System.currentTimeMillis();
        }
    }

    /**
     * 距离下一句的延迟时间
     */
    private int computeDelay() {
        int delay = 1000;
        try {
            delay =  positions.get(positionIndex) - mediaPlayer.getCurrentPosition();
        } catch (Exception ignored) {
        }
        return delay;
    }

    @Override
    public void pause(String url) {
        if(handler == null){
            return;
        }
        // Outside USER_PAUSE, the index steps back so that a later advancing scheduleProgress
        // lands on it again.
        if(playState != PlayState.USER_PAUSE){
            positionIndex = positionIndex -  1;
            cancelPendingMessages();
        }
        try {
            // Only a playing MediaPlayer is paused; the listener then gets the play state, and the
            // repeat modes plan a MODE_ONE resume repeatDelay ms later.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                if (listener != null) {
                    listener.onPlayState(playState);
                }
                boolean b = playState == PlayState.USER_PAUSE
                        && (playMode == PlayMode.GENDU
                        || playMode == PlayMode.AB_REPEAT
                        || playMode == PlayMode.LIANDU);
                if (b
                        && positionIndex < positions.size()) {
                    // 启动自动播放
                    handler.sendEmptyMessageDelayed(MODE_ONE, repeatDelay);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setRepeat(int delayTime, boolean loop) {
        repeatDelay = delayTime;
        repeatEnabled = loop;
    }

    @Override
    public void stop(String s) {
        cancelPendingMessages();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    @Override
    public void seekTo(int position, long intervalMs, String key) {
        cancelPendingMessages();
        if (mediaPlayer != null) {
            currentIndex = position;
            positionIndex = position;
            mediaPlayer.seekTo((int) intervalMs);
            resume("_A17");
            scheduleProgress();
        }
    }

    @Override
    public int getDuration() {
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        int pos = 0;
        try {
            if (mediaPlayer != null) {
                pos = mediaPlayer.getCurrentPosition();
            }
        } catch (Exception ignored) {
        }
        return pos;
    }

    @Override
    public PlayMode getPlayMode() {
        return playMode;
    }

    @Override
    public void reset(String s) {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
        progressThread = null;
        currentIndex = -1;
        lastUpdateTime = 0;
        positionIndex = -1;
        playMode = SIGGLE_DIANDU;
    }

    /**
     * Ticks every INTERVAL_MS while the MediaPlayer plays; an interrupt or a pause ends the loop,
     * and pending ticks are then removed.
     */
    private class SystemProgressThread extends Thread {

        @Override
        public void run() {
            while (mediaPlayer != null && isPlaying("_A16")) {
                try {
                    Thread.sleep(INTERVAL_MS);
                } catch (InterruptedException e) {
                    break;
                }
                progressHandler.sendEmptyMessage(0);
            }
            progressHandler.removeCallbacksAndMessages(null);
        }
    }

    class SystemProgressHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (mediaPlayer != null && listener != null) {
                if (isPlaying("_A13")) {
                    int currentPosition = mediaPlayer.getCurrentPosition();
                    int anchor = findIndex(currentPosition);
                    listener.onProgress(mediaPlayer.getDuration(), currentPosition, anchor);
                }
            }
        }
    }

    /**
     * Example with positions [0, 2000, 5000]: from cursor -1, pos 400 returns 0 and moves the
     * cursor to 1; later ticks in 0..2000 return -1; pos 2100 returns 1, and a pos of 5000 or more
     * returns 2 each time, so an anchor marks entry into a segment.
     */
    private int findIndex(int pos) {
        if (positions == null || positions.size() == 0) {
            return -1;
        }
        // 最前面，未开始
        if (pos < positions.get(0)) {
            return -1;
        }
        int size = positions.size();
        // 最后一句，直接返回
        if (pos >= positions.get(size - 1)) {
            currentIndex = size - 1;
            return currentIndex;
        }
        if (currentIndex == -1) {
            currentIndex = 0;
        }
        if (currentIndex < size - 1) {
            long start = positions.get(currentIndex);
            long end = positions.get(currentIndex + 1);
            if (pos >= start && pos <= end) {
                int anchor = currentIndex;
                currentIndex++;
                return anchor;
            }
        }
        return -1;
    }
}
