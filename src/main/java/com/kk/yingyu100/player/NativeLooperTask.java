/*
 * Gives NativePlayer a background Looper thread; the player's handler stays null until run assigns
 * the NativeMessageHandler.
 */
package com.kk.yingyu100.player;

import android.os.Looper;

class NativeLooperTask implements Runnable {
    final NativePlayer owner;

    NativeLooperTask(NativePlayer nativePlayer) {
        owner = nativePlayer;
    }

    @Override
    public void run() {
        Looper.prepare();
        owner.handler = new NativeMessageHandler(this);
        Looper.loop();
    }
}
