/*
 * Receives the share responses registered by SinaWeiboShare's constructor and only logs each
 * response's text; no toast, analytics event or state change follows.
 */
package com.kk.yingyu100.utils.share;

import android.util.Log;

/** 分享回调 */
class WeiboResponseListener implements com.sina.weibo.sdk.api.share.f.b {
    final SinaWeiboShare owner;
    WeiboResponseListener(SinaWeiboShare owner) {
        this.owner = owner;
    }

    @Override
    public void a(com.sina.weibo.sdk.api.share.c baseResponse) {
        Log.d("newshare_", "SinaWeiboSharer: onResponse:" + baseResponse.toString());
    }
}
