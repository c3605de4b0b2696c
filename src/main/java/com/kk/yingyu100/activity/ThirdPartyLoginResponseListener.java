/*
 * Finishes a third-party login reply, and success needs both user data and status 200. With a
 * token, the user info is saved through UserManager and AppConfig, a local broadcast announces it,
 * handler message 100 goes out, the login type is stored and the screen finishes. A missing token
 * sends message 108 instead. On failure, a server message is shown and logged with the status;
 * without one, message 108 is sent.
 */
package com.kk.yingyu100.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Response;
import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppConfig;
import com.kk.yingyu100.utils.net.login.ThirdPartyLoginRet;
import com.kk.yingyu100.utils.net.login.UserManager;

class ThirdPartyLoginResponseListener implements Response.Listener<ThirdPartyLoginRet> {

    final KKDictLoginActivity activity;

    ThirdPartyLoginResponseListener(KKDictLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(ThirdPartyLoginRet loginRet) {
        handleThirdPartyLogin(loginRet);
    }

    public void handleThirdPartyLogin(ThirdPartyLoginRet loginRet) {
        activity.setRequestFinished(true);
        activity.loadingView.setVisibility(View.GONE);
        String msg;
        // userInfo is null whenever loginRet is null, so the condition below never reads the
        // status of a null reply.
        ThirdPartyLoginRet.LoginUserInfo userInfo = loginRet != null ? loginRet.getData() : null;
        if (userInfo != null && loginRet.getStatus() == 200) {
            // 登录成功
            if (TextUtils.isEmpty(userInfo.getTokenId())) {
                activity.handler.sendEmptyMessage(108);
            }
            else {
                // 保存用户信息
                UserManager.getInstance(activity.getApplicationContext()).saveUserInfo(
                        userInfo.getUserId(),
                        userInfo.getNickname(),
                        userInfo.getPortrait(),
                        userInfo.getBirthday(),
                        userInfo.getTokenId(),
                        userInfo.getMobile(),
                        userInfo.getCity());
                // Both stores are updated before the broadcast goes out and before the activity
                // finishes.
                AppConfig.setUserInfo(userInfo);
                // 发送广播
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("param_login_success_getuserinfo"));
                activity.handler.sendEmptyMessage(100);
                SettingDao.setLoginType(activity, "kk");
                activity.finish();
            }
        }
        else {
            // A null loginRet also reaches this branch, so it is checked again here.
            if (loginRet != null && !TextUtils.isEmpty(loginRet.getMessage())) {
                // 登录失败，提示登录失败原因
                activity.showMessage(loginRet.getMessage());
                // For example, status -1 with message "bad" is logged as "status:-1 msg:bad".
                msg = "status:" + loginRet.getStatus() + " msg:" + loginRet.getMessage();
                Analytics.onEventWithParam(activity.getApplicationContext(), "bbs_login_error", activity.statusKey, msg);
            }
            else {
                activity.handler.sendEmptyMessage(108);
            }
        }
    }

}
