/*
 * Logs an Analytics event named after the share platform the user picked from MineFragment, using
 * the fragment's activity as the context.
 */
package com.kk.yingyu100.fragment;

import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.ShareHelper.SharePlatform;

class ShareStatsListener implements BaseFragment.ShareListener {
    /**
     * getActivity is read on each call, so it is whatever activity the fragment is attached to
     * when the platform is selected.
     */
    final MineFragment fragment;

    ShareStatsListener(MineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPlatformSelected(SharePlatform platform) {
        if (platform == SharePlatform.WEIXIN_CIRCLE) {
            Analytics.onEvent(fragment.getActivity(), "mine_weixin_cycle_share_click");
        } else if (platform == SharePlatform.WEIXIN) {
            Analytics.onEvent(fragment.getActivity(), "mine_weixin_share_click");
        } else if (platform == SharePlatform.SINA) {
            Analytics.onEvent(fragment.getActivity(), "mine_sina_share_click");
        } else if (platform == SharePlatform.QZONE) {
            Analytics.onEvent(fragment.getActivity(), "mine_qzone_share_click");
        } else if (platform == SharePlatform.QQ) {
            Analytics.onEvent(fragment.getActivity(), "mine_qq_share_click");
        } else {
            Analytics.onEvent(fragment.getActivity(), "mine_face_share_click");
        }
    }
}
