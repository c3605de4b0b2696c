/*
 * Relays AudioPlayer position callbacks to NativePlayer: it drops the player's planned pause and
 * resume, then reports the value as both duration and position, with anchor -1.
 */
package com.kk.yingyu100.player;

class NativeDecoderListener implements AudioPlayer.PositionListener  {
    final NativePlayer owner;

    NativeDecoderListener(NativePlayer nativePlayer) {
        owner = nativePlayer;
    }

    @Override
    public void onPosition(int progress) {
        owner.cancelPendingMessages();
        if(owner.listener != null) { owner.listener.onProgress(progress, progress, -1); }
    }
}
