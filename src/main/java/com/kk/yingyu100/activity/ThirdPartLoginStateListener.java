/*
 * Receives the outcome of a third-party login for ThirdPartLoginActivity. A success with both a
 * token and an openId passes them to loginByThirdParty for the server request. A success missing
 * either value, and any cancel, go to sendLoginResultMessage along with three message codes.
 * Errors post 102, 103 or 104 for the sources "qq", "sina" or "weixin" and log a matching
 * analytics event; any other source has no effect.
 */
package com.kk.yingyu100.activity;

import android.text.TextUtils;

import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.net.login.AbstractThirdPartyLogin;

class ThirdPartLoginStateListener implements AbstractThirdPartyLogin.onThirdPartyLoginStateListener {
    
    final ThirdPartLoginActivity activity;
    
    ThirdPartLoginStateListener(ThirdPartLoginActivity a) {
        activity = a;
    }
    
    @Override
    public void loginSuccess(String source, String loginToken, String openId) {
        // Both values must be non-empty. loginByThirdParty takes openId before loginToken, which
        // is the reverse of this callback's parameter order.
        if (!TextUtils.isEmpty(loginToken) && !TextUtils.isEmpty(openId)) {
            new Throwable().getStackTrace()[0].getLineNumber();
            // send request to server
            activity.loginByThirdParty(source, openId, loginToken);
        } else {
            activity.sendLoginResultMessage(source, 102, 103, 104);
        }
    }
    
    @Override
    public void loginCancel(String source) {
        activity.sendLoginResultMessage(source, 105, 106, 107);
    }
    
    @Override
    public void loginError(String source) {
        // Source names are compared exactly and are case-sensitive.
        if ("qq".equals(source)) {
            activity.loginHandler.sendEmptyMessage(102);
            Analytics.onEventWithParam(activity.getApplicationContext(), "bbs_login_error",
                    "thirdparty", "qq_login_err");
        } else if ("sina".equals(source)) {
            activity.loginHandler.sendEmptyMessage(103);
            Analytics.onEventWithParam(activity.getApplicationContext(), "bbs_login_error",
                    "thirdparty", "sina_login_err");
        } else if ("weixin".equals(source)) {
            activity.loginHandler.sendEmptyMessage(104);
            Analytics.onEventWithParam(activity.getApplicationContext(), "bbs_login_error",
                    "thirdparty", "weixin_login_err");
        }
    }
}
