/*
 * Plays audio through an AudioPlayer built at a fixed speed and reports progress to a
 * PlayerListener. After resume or seekTo, a polling thread ticks every INTERVAL_MS, and
 * progressHandler maps the decoder position to a positions index through findIndex. In GENDU,
 * LIANDU or AB_REPEAT under USER_PAUSE with repeat on, scheduleProgress posts a MODE_TWO pause
 * just before the next position. pause then posts a MODE_ONE resume after repeatDelay, and both
 * messages run on the looper thread the constructor starts.
 */
package com.kk.yingyu100.player;

import static com.kk.yingyu100.player.Player.PlayMode.AB_REPEAT;
import static com.kk.yingyu100.player.Player.PlayMode.AUTO_PLAY;
import static com.kk.yingyu100.player.Player.PlayMode.GENDU;
import static com.kk.yingyu100.player.Player.PlayMode.LIANDU;
import static com.kk.yingyu100.player.Player.PlayMode.SIGGLE_DIANDU;

import android.os.Handler;
import android.os.Message;

import java.util.List;

public class NativePlayer implements Player {
    private final float speed;
    private       boolean      repeatEnabled;
    private       int          repeatDelay;
    private       PlayMode     playMode      = SIGGLE_DIANDU;
    /**
     * Assigned by NativeLooperTask on the looper thread, so it stays null briefly after
     * construction; each user checks for null.
     */
    Handler      handler;
    /**
     * Set only when play creates the decoder; later play calls keep the first listener.
     */
    PlayerListener             listener;
    private       AudioPlayer   decoder;
    private       List<Integer> positions;
    private       int          currentIndex  = -1;
    /**
     * Built with the default Handler constructor, so ticks run on the Looper of the thread that
     * built the player.
     */
    private final NativeProgressHandler progressHandler;
    private       NativeProgressThread  progressThread;
    /**
     * Time of the last scheduleProgress pass with repeat on; passes within 2 × INTERVAL_MS of it
     * keep positionIndex.
     */
    private       long                 lastUpdateTime;
    private       int                  positionIndex = -1;
    private PlayState playState = PlayState.NORMAL;

    protected NativePlayer(float speed) {
        this(false, 0, speed);
    }

    protected NativePlayer(boolean repeat, int delayTime, float speed) {
        this.speed = speed;
        repeatEnabled = repeat;
        repeatDelay = delayTime;
        progressHandler = new NativeProgressHandler();
        (new Thread(new NativeLooperTask(this))).start();
    }

    @Override
    public void setPlayState(PlayState playState) {
        this.playState = playState;
    }

    @Override
    public int getPositionAt(int i) {
        return positions.get(i);
    }

    @Override
    public void setPlayMode(PlayMode playMode) {
        // Overwrites any state set through setPlayState: GENDU, AB_REPEAT and LIANDU imply
        // USER_PAUSE, and every other mode implies NORMAL.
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
        // The decoder and its position listener are created only on the first call.
        if (decoder == null) {
            this.listener = listener;
            decoder = new AudioPlayer(speed);
            decoder.setPositionListener(new NativeDecoderListener(this));
        }
        currentIndex = -1;
        this.positions = positions;
        if (playMode != null) {
            setPlayMode(playMode);
        }
        decoder.setPath(path);
        // 自动播放
        if (this.playMode == AUTO_PLAY) {
            // Only AUTO_PLAY starts the decoder here; other modes wait for seekTo or resume.
            decoder.play(0, "auto_88");
        }
    }

    @Override
    public void playAt(int i) {
        // Moves both cursors without starting playback; the pause is re-planned only while the
        // decoder is not idle.
        currentIndex = i;
        positionIndex = i;
        if (!isIdle("_Ka18")){
            scheduleProgress();
        }
    }

    private boolean isIdle(String s) {
        return decoder == null || decoder.isIdle();
    }

    @Override
    public boolean isPlaying(String s) {
        boolean result = false;
        try {
            if (decoder != null) {
                result = decoder.pollActive(s);
            }
        } catch (Error | Exception ignored) {}
        return result;
    }

    @Override
    public void resume(String url) {
        // Clearing queued messages first keeps a MODE_TWO planned for the old position from
        // pausing the resumed audio.
        cancelPendingMessages();
        try {
            if (decoder != null) {
                decoder.resume(url + "_A88");
                if (progressThread != null) {
                    progressThread.interrupt();
                }
                progressThread = new NativeProgressThread();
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
    final void cancelPendingMessages(){
        if (handler != null){
            handler.removeMessages(MODE_TWO);
            handler.removeMessages(MODE_ONE);
        }
    }

    /**
     * 安排自动暂停
     */
    private void scheduleProgress(){
        cancelPendingMessages();
        if (repeatDelay > 0 && repeatEnabled && handler != null) {
            if(playState == PlayState.USER_PAUSE
                    &&(playMode == GENDU || playMode == LIANDU || playMode == AB_REPEAT)){
                if (System.currentTimeMillis() - lastUpdateTime > INTERVAL_MS * 2) {
                    if (positionIndex < 1) {
                        positionIndex = 1;
                    } else {
                        positionIndex = positionIndex + 1;
                    }
                }
                if(positionIndex < positions.size()){
                    // A delay under 155 gives a negative value, which Handler treats as zero, so
                    // the pause fires at once.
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
            delay =  positions.get(positionIndex) - getCurrentPosition();
        } catch (Exception ignored) {}
        return delay;
    }

    @Override
    public void pause(String url) {
        if(handler == null){
            return;
        }
        // Outside USER_PAUSE, positionIndex steps back one, offsetting the increment a later
        // scheduleProgress may make.
        if(playState != PlayState.USER_PAUSE){
            positionIndex = positionIndex -  1;
            cancelPendingMessages();
        }
        try {
            // Only a busy decoder is paused and reported; in the repeat modes under USER_PAUSE, a
            // MODE_ONE resume is then planned repeatDelay ms later while positionIndex is in
            // range.
            if (decoder != null && decoder.isBusy()) {
                decoder.pause("");
                if (listener != null) {
                    listener.onPlayState(playState);
                }
                boolean b = playState == PlayState.USER_PAUSE
                    && (playMode == PlayMode.GENDU
                    || playMode == PlayMode.AB_REPEAT
                    || playMode == PlayMode.LIANDU);
                if(b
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
        if(decoder != null && decoder.isBusy()){
            decoder.stop();
        }
    }

    @Override
    public void seekTo(int position, long intervalMs, String key) {
        cancelPendingMessages();
        if (decoder != null) {
            currentIndex = position;
            positionIndex = position;
            decoder.play((int)intervalMs, key + "_kk55");
            if (progressThread != null){
                progressThread.interrupt();
            }
            progressThread = new NativeProgressThread();
            progressThread.start();
            scheduleProgress();
        }
    }

    @Override
    public int getDuration() {
        // Returns decoder.getCurrentTime(), the value progressHandler passes as onProgress's
        // duration; returns 0 without a decoder.
        return decoder == null ? 0 : decoder.getCurrentTime();
    }

    @Override
    public int getCurrentPosition() {
        return decoder == null ? 0 : decoder.getBufferedTime();
    }

    @Override
    public PlayMode getPlayMode() {
        return playMode;
    }

    @Override
    public void reset(String s) {
        if(decoder != null){
            decoder.requestStop(s +"_a12");
        }
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
        }
        if(progressHandler != null){
            progressHandler.removeCallbacksAndMessages(null);
        }
        progressThread = null;
        currentIndex = -1;
        lastUpdateTime = 0;
        positionIndex = -1;
        playMode = SIGGLE_DIANDU;
    }

    @Override
    public void release() {
        reset("");
        if (handler != null) {
            handler.getLooper().quit();
        }
    }

    /**
     * Example with positions [0, 3000, 6000] and cursor -1: pos 1000 sets the cursor to 0, matches
     * 0..3000, returns 0 and moves the cursor to 1; pos 1050 then misses 3000..6000 and returns
     * -1, so each segment's anchor is reported once. A pos of 6000 or more returns 2.
     */
    private int findIndex(int pos){
        if(positions == null || positions.size() == 0){
            return -1;
        }
        // 最前面，未开始
        if(pos < positions.get(0)){
            return -1;
        }
        int size = positions.size();
        // 最后一句，直接返回
        if(pos >= positions.get(size - 1)){
            currentIndex = size - 1;
            return currentIndex;
        }
        if(currentIndex == -1){
            currentIndex = 0;
        }
        if (currentIndex < size -1){
            long start = positions.get(currentIndex);
            long end = positions.get(currentIndex + 1);
            if(pos >= start && pos <= end) {
                int anchor = currentIndex;
                currentIndex++;
                return anchor;
            }
        }
        return -1;
    }

    class NativeProgressHandler extends Handler {
        /**
         * Ticks whose position equals the last one are dropped, so findIndex runs only when
         * playback moves.
         */
        private int lastProgress = 0;
        @Override
        public void handleMessage(Message msg) {
            if (decoder != null && listener != null && !isIdle("_Ka13")) {
                int progress = decoder.getBufferedTime();
                if(lastProgress != progress){
                    lastProgress = progress;
                    int anchor = findIndex(progress);
                    listener.onProgress(decoder.getCurrentTime(), progress, anchor);
                }
            }
        }
    }

    /**
     * Ticks every INTERVAL_MS until interrupted or until the decoder is idle, then clears pending
     * ticks.
     */
    private class NativeProgressThread extends Thread {
        @Override
        public void run() {
            while (decoder != null && !isIdle("_Ka16")) {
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
}
