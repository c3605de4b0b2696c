/*
 * Listens to the transition animation between the page and sentence views of the page activity. At
 * start it shows the sentence container, may play the current sentence and updates the sentence
 * info. At end it hides the page container, swaps the sentence and page buttons, restarts playback
 * in the mode that fits the player's state and turns auto play on.
 */
package com.kk.yingyu100.activity;

import android.view.View;
import android.view.animation.Animation;

import com.kk.yingyu100.player.Player;

class PageAnimationListener implements Animation.AnimationListener {
    final PageActivity activity;

    PageAnimationListener(PageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        activity.sentenceContainer.setVisibility(View.VISIBLE);
        // Only a player that exists, is not in LIANDU mode and is not playing starts playDiandu
        // here, so a LIANDU sequence already running is left alone.
        if (activity.player != null &&
                activity.player.getPlayMode() != Player.PlayMode.LIANDU &&
                !activity.player.isPlaying()) {
            if (activity.isSentenceChanged()) {
                activity.player.playDiandu();
            }
        }
        activity.updateSentenceInfo();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.sentenceButton.setVisibility(View.GONE);
        activity.pageButton.setVisibility(View.VISIBLE);
        activity.pageContainer.setVisibility(View.GONE);
        // A LIANDU player that is still playing keeps its mode through playWithMode(true, LIANDU).
        // Any other state, including a null player, falls back to playWithMode(false, DIANDU).
        if (activity.player != null &&
                activity.player.getPlayMode() == Player.PlayMode.LIANDU &&
                activity.player.isPlaying()) {
            activity.playWithMode(true, Player.PlayMode.LIANDU);
        } else {
            activity.playWithMode(false, Player.PlayMode.DIANDU);
        }
        // Auto play and the button refresh both need a player, so they are skipped when there is
        // none.
        if (activity.player != null) {
            activity.player.setAutoPlay(true);
            activity.refreshButtonStates();
        }
    }

}
