/*
 * When the word cards pager changes page, updates the item counter, drops pending replay messages
 * and stops the card held in currentCard. Scroll state changes are passed on to the activity.
 */
package com.kk.yingyu100.activity;

import android.support.v4.view.ViewPager;

class WordCardsPageChangeListener implements ViewPager.OnPageChangeListener {

    final WordCardsActivity activity;

    WordCardsPageChangeListener(WordCardsActivity wordCardsActivity) {
        activity = wordCardsActivity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        activity.updateItemCounter(position);
        if (activity.handler != null) {
            // Passing null removes every queued message, so a delayed replay for the previous card
            // cannot play after the swipe.
            activity.handler.removeCallbacksAndMessages(null);
        }
        if (activity.currentCard != null) {
            activity.currentCard.stopPlay();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        activity.onPageStateChanged(state);
    }
}
