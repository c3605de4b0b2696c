/*
 * Each message plays the current card's audio again and increments playbackOffset, the counter
 * WordCardsAutoPlayCallback checks before queuing another replay.
 */
package com.kk.yingyu100.activity;

import android.os.Handler;
import android.os.Message;

class WordCardsAutoPlayHandler extends Handler {

    final WordCardsActivity activity;

    WordCardsAutoPlayHandler(WordCardsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.currentCard.playAudio();
        activity.playbackOffset ++;
    }
}
