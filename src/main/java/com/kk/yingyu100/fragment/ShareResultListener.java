/*
 * Logs an analytics event for the platform picked in the main screen's share dialog. Each of five
 * platform constants maps to its own event key. Any other value falls to the final key, including
 * null, since only == comparisons are made.
 */
package com.kk.yingyu100.fragment;

import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.ShareHelper;

class ShareResultListener implements BaseFragment.ShareListener {

    final StudyMainFragment fragment;

    ShareResultListener(StudyMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPlatformSelected(ShareHelper.SharePlatform aPlatform) {
        if (aPlatform == ShareHelper.SharePlatform.WEIXIN_CIRCLE) {
            Analytics.onEvent(fragment.getActivity(), "main_page_weixin_cycle_share_click");
        } else if (aPlatform == ShareHelper.SharePlatform.WEIXIN) {
            Analytics.onEvent(fragment.getActivity(), "main_page_weixin_share_click");
        } else if (aPlatform == ShareHelper.SharePlatform.SINA) {
            Analytics.onEvent(fragment.getActivity(), "main_page_sina_share_click");
        } else if (aPlatform == ShareHelper.SharePlatform.QZONE) {
            Analytics.onEvent(fragment.getActivity(), "main_page_qzone_share_click");
        } else if (aPlatform == ShareHelper.SharePlatform.QQ) {
            Analytics.onEvent(fragment.getActivity(), "main_page_qq_share_click");
        } else {
            // This is the catch-all branch, so any platform constant without its own branch above
            // is logged under this key.
            Analytics.onEvent(fragment.getActivity(), "main_page_face_share_click");
        }
    }
}
