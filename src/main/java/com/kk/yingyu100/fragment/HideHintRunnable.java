/*
 * Runnable that reports playback stopped by calling onPlayStopped on the panel's host activity,
 * which must implement SentenceCallback because of the cast.
 */
package com.kk.yingyu100.fragment;

class HideHintRunnable implements Runnable {

    final SentenceFragment panel;

    HideHintRunnable(SentenceFragment panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        ((SentenceFragment.SentenceCallback) panel.activity2).onPlayStopped();
    }

}
