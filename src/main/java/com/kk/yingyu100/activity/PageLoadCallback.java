/*
 * Counts finished page image loads on the activity's shared loadedCount. When the count reaches
 * expectedCount, the pager gets a new SentencePagerAdapter and the start page is selected.
 */
package com.kk.yingyu100.activity;

import com.kk.yingyu100.imagecache.ImageFetcher;

class PageLoadCallback implements ImageFetcher.LoadCallback {

    final PageActivity activity;

    final int expectedCount;

    final boolean reloadAdapter;

    PageLoadCallback(PageActivity activity, int expectedCount, boolean reloadAdapter) {
        this.activity = activity;
        this.expectedCount = expectedCount;
        this.reloadAdapter = reloadAdapter;
    }

    @Override
    public void onLoaded() {
        activity.loadedCount++;
        // Equality rather than greater-or-equal sets the adapter once: with expectedCount 3 the
        // third call fires it, and a fourth would not.
        if (activity.loadedCount == expectedCount) {
            activity.pageViewPager.setAdapter(activity.new SentencePagerAdapter(reloadAdapter));
            activity.selectStartPage();
        }
    }

    @Override
    public void onFailed(String url) {
        // A failed preview still counts, so one missing image does not leave the pager empty.
        onLoaded();
    }

}
