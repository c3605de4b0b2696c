/*
 * Volley listener that turns a third-party login reply into stored user data. On status 200 with a
 * non-empty token id, the user fields are saved to UserManager and AppConfig. A failed reply that
 * carries a message is recorded as an analytics event.
 */
package com.kk.yingyu100.service;

import android.text.TextUtils;

import com.android.volley.Response;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppConfig;
import com.kk.yingyu100.utils.net.login.ThirdPartyLoginRet;
import com.kk.yingyu100.utils.net.login.UserManager;

class LoginResponseListener implements Response.Listener {

    final WorkService service;

    LoginResponseListener(WorkService service) {
        this.service = service;
    }

    @Override
    public void onResponse(Object response) {
        handleLoginResult((ThirdPartyLoginRet) response);
    }

    public void handleLoginResult(ThirdPartyLoginRet response) {
        if (response != null) {
            ThirdPartyLoginRet.LoginUserInfo info = response.getData();
            // Status 200 with an empty token id ends with nothing stored and nothing logged. Any
            // other status, or missing data, is reported only when the message is non-empty; for
            // example, status 401 with message "expired" becomes "status:401 msg:expired".
            if (info != null && response.getStatus() == 200) {
                if (!TextUtils.isEmpty(info.getTokenId())) {
                    UserManager.getInstance(service.getApplicationContext())
                            .saveUserInfo(info.getUserId(), info.getNickname(), info.getPortrait(),
                                    info.getBirthday(), info.getTokenId(), info.getMobile(), info.getCity());
                    AppConfig.setUserInfo(info);
                }
            } else if(response != null && !TextUtils.isEmpty(response.getMessage())){
                // 登陆失败
                Analytics.onEventWithParam(service.getApplicationContext(), "bbs_login_error",
                        "status", "status:" + response.getStatus()+" msg:"+response.getMessage());
            }
        }
    }
}
