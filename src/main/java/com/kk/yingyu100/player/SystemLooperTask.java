/*
 * Prepares a Looper on SystemPlayer's background thread and installs its SystemMessageHandler
 * there; the player's handler is null until this runs.
 */
package com.kk.yingyu100.player;

import android.os.Looper;

class SystemLooperTask implements Runnable {
    final SystemPlayer owner;

    SystemLooperTask(SystemPlayer systemPlayer) {
        owner = systemPlayer;
    }

    @Override
    public void run() {
        Looper.prepare();
        owner.handler = new SystemMessageHandler(this);
        Looper.loop();
    }
}
