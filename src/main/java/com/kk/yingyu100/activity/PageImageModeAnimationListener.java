/*
 * Drives the switch to image mode. The page container becomes visible as the animation starts. At
 * its end the sentence button replaces the page button, the sentence container is hidden, auto
 * play is turned off when a player exists, and the button states and analytics are updated.
 */
package com.kk.yingyu100.activity;

import android.view.View;
import android.view.animation.Animation;

import com.kk.yingyu100.stats.Analytics;

class PageImageModeAnimationListener implements Animation.AnimationListener {

    final PageActivity activity;

    PageImageModeAnimationListener(PageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        activity.pageContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.sentenceButton.setVisibility(View.VISIBLE);
        activity.pageButton.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the container's layout space.
        activity.sentenceContainer.setVisibility(View.INVISIBLE);
        if (activity.player != null) {
            // 取消播放
            activity.player.setAutoPlay(false);
        }
        // 更新扩展按钮状态
        activity.refreshButtonStates();
        Analytics.onEvent(activity, "page_image_mode_click");
    }

}
