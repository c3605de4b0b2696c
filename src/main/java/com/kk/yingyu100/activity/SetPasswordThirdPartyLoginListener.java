/*
 * Completes a login on the set-password screen from a ThirdPartyLoginRet. A 200 status with user
 * data and a non-empty token id stores the user through UserManager and AppConfig, sends the local
 * "param_login_success_getuserinfo" broadcast, posts handler message 100, brings MainActivity
 * forward and finishes this activity. A missing token, missing data or null result without a
 * message posts 108. A result that carries a message is shown and logged under activity.statusKey.
 */
package com.kk.yingyu100.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Response;
import com.kk.yingyu100.utils.AppConfig;
import com.kk.yingyu100.utils.net.login.ThirdPartyLoginRet;
import com.kk.yingyu100.utils.net.login.UserManager;
import com.kk.yingyu100.stats.Analytics;

class SetPasswordThirdPartyLoginListener implements Response.Listener<ThirdPartyLoginRet> {
    
    final SetPasswordActivity activity;
    
    SetPasswordThirdPartyLoginListener(SetPasswordActivity a) {
        activity = a;
    }
    
    @Override
    public void onResponse(ThirdPartyLoginRet resp) {
        handleLoginResult(resp);
    }
    
    /**
     * 处理登录返回结果
     */
    public void handleLoginResult(ThirdPartyLoginRet result) {
        // Done before any branch is taken, so the loading indicator is already cleared when
        // finish() runs.
        activity.loadingView.setVisibility(View.GONE);
        SetPasswordActivity.setLoading(activity, true);
        // A null result also reaches the failure branches below.
        ThirdPartyLoginRet.LoginUserInfo userInfo = result != null ? result.getData() : null;
        // getStatus is reached only when userInfo is non-null, and userInfo can only be non-null
        // when result is non-null.
        if (userInfo != null && result.getStatus() == 200) {
            if (TextUtils.isEmpty(userInfo.getTokenId())) {
                activity.handler.sendEmptyMessage(108);
            } else {
                // Stores all seven user fields returned by the server before AppConfig and any
                // listeners are updated.
                UserManager.getInstance(activity.getApplicationContext()).saveUserInfo(
                        userInfo.getUserId(), userInfo.getNickname(), userInfo.getPortrait(),
                        userInfo.getBirthday(), userInfo.getTokenId(), userInfo.getMobile(),
                        userInfo.getCity());
                AppConfig.setUserInfo(userInfo);
                LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
                // Sent after both stores are updated, so receivers that read the user info see the
                // new login.
                manager.sendBroadcast(new Intent("param_login_success_getuserinfo"));
                activity.handler.sendEmptyMessage(100);
                
                Intent intent = new Intent(activity, MainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainActivity in the task and removes
                // the activities stacked above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                
                activity.finish();
            }
        } else if (result != null && !TextUtils.isEmpty(result.getMessage())) {
            activity.showMessage(result.getMessage());
            Analytics.onEventWithParam(activity.getApplicationContext(), "bbs_login_error",
                    activity.statusKey, "status:" + result.getStatus() + " msg:" + result.getMessage());
        } else {
            activity.handler.sendEmptyMessage(108);
        }
    }
}
