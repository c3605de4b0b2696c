/*
 * Replays a finished card once. At offset 0 a message is queued for one second later,
 * WordCardsAutoPlayHandler plays the card and raises the offset to 1, and the next completion
 * queues nothing.
 */
package com.kk.yingyu100.activity;

import com.kk.yingyu100.view.WordCardView;

class WordCardsAutoPlayCallback implements WordCardView.OnPlayCompleteListener {

    final WordCardsActivity.CardPagerAdapter adapter;

    WordCardsAutoPlayCallback(WordCardsActivity.CardPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onComplete() {
        // 循环次数少于1次
        if (adapter.activity.playbackOffset < 1 && adapter.activity.handler != null) {
            // 延迟1秒
            adapter.activity.handler.sendEmptyMessageDelayed(0, 1000);
        }
    }
}
