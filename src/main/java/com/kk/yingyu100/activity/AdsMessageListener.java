package com.kk.yingyu100.activity;

import com.kk.yingyu100.utils.UiUtil;
import com.kk.kkads.ads.banner.BannerAd;
import com.kk.yingyu100.utils.AppUtils;

/**
 * Passes each banner ad message to AppUtils.handleAdMessage along with the activity.
 */
class AdsMessageListener implements BannerAd.BannerAdListener {

    final BookWordActivity activity;

    AdsMessageListener(BookWordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(String message) {
        UiUtil.showShortToast(activity, message);
    }
}
