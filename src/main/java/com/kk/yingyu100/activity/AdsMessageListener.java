package com.kk.yingyu100.activity;

import com.kk.yingyu100.utils.UiUtil;
import com.kk.kkads.ads.banner.BannerAd;
import com.kk.yingyu100.utils.AppUtils;

/**
 * Shows each banner ad message to the user as a short toast.
 */
class AdsMessageListener implements BannerAd.AdListener {

    final BookWordActivity activity;

    AdsMessageListener(BookWordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdEvent(String message) {
        UiUtil.showShortToast(activity, message);
    }
}
