/*
 * Tracks the pager's selected page. Selecting a page clears the selected sentence and takes that
 * page's item. If the item has translation data, the unit id, title and button states are updated.
 * Scroll state changes are handed to handleScrollState.
 */
package com.kk.yingyu100.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

class PagePageChangeListener implements ViewPager.OnPageChangeListener {

    final PageActivity activity;

    PagePageChangeListener(PageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // Cleared even when the new page has no translation data.
        activity.selectedSentence = -1;
        activity.currentItem = activity.pageItems.get(arg0);
        if (activity.currentItem != null && activity.currentItem.translationData != null) {
            activity.unitId = activity.currentItem.translationData.id;
            activity.setTitleFromUnit(activity.currentItem.translationData.name);
            if (activity.player != null) {
                // The sentence info view is hidden only while a player exists.
                activity.sentenceInfoView.setVisibility(View.GONE);
                activity.player.getPlayMode();
            }
            // 更新扩展按钮状态
            activity.refreshButtonStates();
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        // 处理滚动状态变化后的操作
        activity.handleScrollState(arg0);
    }

}
