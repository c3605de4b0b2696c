/*
 * Relays ViewPager events to BookWordDetailSlideActivity. Scroll-state changes go to
 * onScrollStateChanged, and page offsets are ignored. Each selected page's word becomes the
 * activity's current word, which is then broadcast with the unit id.
 */
package com.kk.yingyu100.activity;

import android.support.v4.view.ViewPager;

class BookWordDetailPageListener implements ViewPager.OnPageChangeListener {

    final BookWordDetailSlideActivity activity;

    BookWordDetailPageListener(BookWordDetailSlideActivity wordDetailSlideActivity) {
        activity = wordDetailSlideActivity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        activity.onScrollStateChanged(state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        activity.word = activity.words.get(position).word;
        activity.sendWordDetailBroadcast(activity.unitId, activity.word);
    }

}
