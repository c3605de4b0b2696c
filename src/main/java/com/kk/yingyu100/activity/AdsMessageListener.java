package com.kk.yingyu100.activity;

import com.kk.kkads.ads.banner.BannerAd;
import com.kk.yingyu100.utils.AppUtils;

/**
 * Passes each banner ad event to AppUtils.handleAdEvent along with the activity.
 */
class AdsMessageListener implements BannerAd.AdListener {

    final BookWordActivity activity;

    AdsMessageListener(BookWordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdEvent(String message) {
        AppUtils.handleAdEvent(activity, message);
    }
}
