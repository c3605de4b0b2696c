/*
 * Applies the server's reply to a third-party login. A null reply posts 101 to loginHandler.
 * Status 200 with user data and a token id saves the user through the activity's UserManager and
 * AppConfig, sends the "param_login_success_getuserinfo" broadcast, posts 100, stores the login
 * source through SettingDao and finishes the activity. An empty token, or a failure without a
 * message, posts 108. A failure that carries a message is shown and logged together with its
 * status.
 */
package com.kk.yingyu100.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.Response;
import com.kk.yingyu100.utils.AppConfig;
import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.net.login.ThirdPartyLoginRet;

class ThirdPartLoginResponseListener implements Response.Listener<ThirdPartyLoginRet> {
    
    final ThirdPartLoginActivity activity;
    /**
     * Source label supplied when the listener is built; it is saved as the login type only on the
     * success path.
     */
    final String loginSource;
    
    ThirdPartLoginResponseListener(ThirdPartLoginActivity a, String source) {
        activity = a;
        loginSource = source;
    }
    
    @Override
    public void onResponse(ThirdPartyLoginRet resp) {
        handleLoginResult(resp);
    }
    
    /**
     * 处理登录返回结果
     */
    public void handleLoginResult(ThirdPartyLoginRet result) {
        if (result == null) {
            activity.loginHandler.sendEmptyMessage(101);
        } else {
            ThirdPartyLoginRet.LoginUserInfo userInfo = result.getData();
            // A reply counts as successful only when the status is 200 and user data is present;
            // data alone is not enough.
            if (userInfo != null && result.getStatus() == 200) {
                if (TextUtils.isEmpty(userInfo.getTokenId())) {
                    activity.loginHandler.sendEmptyMessage(108);
                } else {
                    activity.userManager.saveUserInfo(userInfo.getUserId(), userInfo.getNickname(),
                            userInfo.getPortrait(), userInfo.getBirthday(), userInfo.getTokenId(),
                            userInfo.getMobile(), userInfo.getCity());
                    AppConfig.setUserInfo(userInfo);
                    LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
                    manager.sendBroadcast(new Intent("param_login_success_getuserinfo"));
                    activity.loginHandler.sendEmptyMessage(100);
                    // The login type is recorded after the handler message has been posted and
                    // before the activity finishes.
                    SettingDao.setLoginType(activity, loginSource);

                    activity.finish();
                }
            } else if (result != null && !TextUtils.isEmpty(result.getMessage())) {
                activity.showMessage(result.getMessage());
                Analytics.onEventWithParam(activity.getApplicationContext(), "bbs_login_error",
                        "status", "status:" + result.getStatus() + " msg:" + result.getMessage());
            } else {
                activity.loginHandler.sendEmptyMessage(108);
            }
        }
    }
}
