/*
 * Handler whose every message makes the fragment start LIANDU reading of its current page through
 * playContinuous.
 */
package com.kk.yingyu100.fragment;

import android.os.Handler;
import android.os.Message;

class SentenceHandler extends Handler {
    final SentenceFragment fragment;

    SentenceHandler(SentenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        fragment.playContinuous();
    }
}
