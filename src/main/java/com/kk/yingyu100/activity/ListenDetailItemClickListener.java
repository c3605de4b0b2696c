/*
 * Moves listening playback to the tapped sentence. The list position becomes the activity's
 * current index and sentence. Playback then either continues through playNextSentence, or the
 * player seeks to that sentence's audio start, the play button gives way to the pause button and
 * the highlight is redrawn.
 */
package com.kk.yingyu100.activity;

import android.view.View;
import android.widget.AdapterView;

import com.kk.yingyu100.player.Player;

class ListenDetailItemClickListener implements AdapterView.OnItemClickListener {

    final ListenDetailActivity activity;

    ListenDetailItemClickListener(ListenDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 改变播放位置
        activity.currentIndex = position;
        activity.currentSentence = activity.sentences.get(position);
        // In SIGGLE_DIANDU mode no seek is made here and the buttons are left alone;
        // playNextSentence takes over.
        if (activity.playMode == Player.PlayMode.SIGGLE_DIANDU) {
            activity.playNextSentence();
        }
        else {
            activity.player.seekTo(activity.currentIndex, activity.currentSentence.audioSt, "onItemClick");
            activity.btnPlay.setVisibility(View.GONE);
            activity.btnPause.setVisibility(View.VISIBLE);
            // 刷新页面
            activity.refreshHighlight();
        }
    }

}
