/*
 * Reports the result of a Weibo status request as a toast and an analytics event on the owner's
 * activity. a(String) treats a response that begins with {"created_at" as success and anything
 * else, including an empty or null response, as failure. a(exception) only records a failure
 * event, without a toast.
 */
package com.kk.yingyu100.utils.share;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.kk.yingyu100.R;
import com.kk.yingyu100.stats.Analytics;

/** 分享回调 */
class WeiboRequestListener implements com.sina.weibo.sdk.net.g {
    final SinaWeiboShare owner;
    WeiboRequestListener(SinaWeiboShare owner) {
        this.owner = owner;
    }

    @Override
    public void a(String response) {
        Log.d("newshare_", "OpenAPI onComplete ==============" + response);// response 为 json
        // 此处返回了 {"created_at"} 说明成功
        if (!TextUtils.isEmpty(response)) {
            // Only the prefix is checked: a response starting {"created_at": counts as success,
            // while one starting {"error": counts as failure.
            if (response.startsWith("{\"created_at\"")) {
                Toast.makeText(owner.activity, R.string.share_success, Toast.LENGTH_LONG).show();
                Analytics.onEvent(owner.activity, "share_sinaweibo_success");
            } else {
                Toast.makeText(owner.activity, R.string.share_faild, Toast.LENGTH_LONG).show();
                Analytics.onEvent(owner.activity, "share_sinaweibo_faild");
            }
        } else {
            Toast.makeText(owner.activity, R.string.share_faild, Toast.LENGTH_LONG).show();
            Analytics.onEvent(owner.activity, "share_sinaweibo_faild");
        }
    }

    @Override
    public void a(com.sina.weibo.sdk.f.c e) {
        Analytics.onEvent(owner.activity, "share_sinaweibo_faild");

    }
}
