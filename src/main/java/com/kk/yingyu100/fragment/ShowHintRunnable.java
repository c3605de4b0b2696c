/*
 * Runnable that reports playback paused by calling onPlayPaused on the panel's host activity,
 * which must implement SentenceCallback because of the cast.
 */
package com.kk.yingyu100.fragment;

class ShowHintRunnable implements Runnable {

    final SentenceFragment panel;

    ShowHintRunnable(SentenceFragment panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        ((SentenceFragment.SentenceCallback) panel.activity2).onPlayPaused();
    }

}
