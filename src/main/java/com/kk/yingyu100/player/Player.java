/*
 * Shared contract of NativePlayer and SystemPlayer: a caller loads audio with play, moves through
 * it with playAt, seekTo, resume and pause, and gets progress and state back through
 * PlayerListener.
 */
package com.kk.yingyu100.player;

import java.util.List;

public interface Player {

    /**
     * Message codes on a player's handler: MODE_ONE triggers resume, MODE_TWO triggers pause.
     */
    int MODE_ONE = 1;
    int MODE_TWO = 2;

    /**
     * Progress poll period in ms; twice this value (100 ms) is also the window within which
     * scheduleProgress keeps positionIndex.
     */
    int INTERVAL_MS = 50;

    void setPlayMode(PlayMode playMode);

    void play(String key, PlayerListener listener, List<Integer> positions, PlayMode playMode);

    void playAt(int position);

    boolean isPlaying(String key);

    void resume(String key);

    void pause(String key);

    void setRepeat(int delayTime, boolean loop);

    void stop(String key);

    void seekTo(int position, long intervalMs, String key);

    int getDuration();

    int getCurrentPosition();

    PlayMode getPlayMode();

    /**
     * 清除所有信息
     */
    void reset(String key);

    void release();

    void setPlayState(PlayState normal);

    PlayState getPlayState();

    interface PlayerListener {

        void onProgress(int duration, int currentPosition, int anchor);

        void onPlayState(PlayState state);

        void onPlayMode(PlayMode playMode);
    }

    enum PlayMode {
        LIANDU,
        GENDU,
        DIANDU,
        SIGGLE_DIANDU,
        AB_REPEAT,
        AUTO_PLAY,
    }

    enum PlayState {
        NORMAL,
        USER_PAUSE
    }

    /**
     * 获取指定位置的播放位置
     */
    int getPositionAt(int pos);
}
