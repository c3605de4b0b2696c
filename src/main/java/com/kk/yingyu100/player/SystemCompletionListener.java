/*
 * When the MediaPlayer finishes, this clears the owner's planned pause and resume, then reports
 * the full duration as both duration and position with anchor -1.
 */
package com.kk.yingyu100.player;

import android.media.MediaPlayer;

class SystemCompletionListener implements MediaPlayer.OnCompletionListener {
    final SystemPlayer owner;

    SystemCompletionListener(SystemPlayer systemPlayer) {
        owner = systemPlayer;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        owner.cancelPendingMessages();
        if(owner.listener != null) { owner.listener.onProgress(mp.getDuration(), mp.getDuration(), -1); }
    }
}
