/*
 * Forwards each banner ad event tag, together with the MineFragment's host activity, to
 * AppUtils.handleAdEvent.
 */
package com.kk.yingyu100.fragment;

import com.kk.kkads.ads.banner.BannerAd;
import com.kk.yingyu100.utils.AppUtils;

class MineAdListener implements BannerAd.AdListener {
    final MineFragment fragment;

    MineAdListener(MineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdEvent(String tag) {
        AppUtils.handleAdEvent(fragment.activity, tag);
    }
}
