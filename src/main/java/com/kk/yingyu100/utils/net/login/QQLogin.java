/*
 * Starts a QQ login on an activity and turns the SDK's answer into one of three calls on the
 * listener inherited from the base class: success with the open id and access token, error, or
 * cancel. The SDK instance is made once per object with the application context. The login only
 * completes after the hosting activity forwards its result through onActivityResult.
 */
package com.kk.yingyu100.utils.net.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ login through the Tencent SDK; results go to onLoginStateListener under the platform name "qq".
 */
public class QQLogin extends AbstractThirdPartyLogin {
    private static final String QQ_APPID = "YOUR_QQ_APP_ID";
    private static final String SCOPE = "get_simple_userinfo";

    private final Context context;
    private final Tencent tencent;

    public QQLogin(Context context) {
        this.context = context;
        tencent = Tencent.createInstance(QQ_APPID, context.getApplicationContext());
    }

    @Override
    public void doLogin(Context activity) {
        // The context must be an Activity, or the cast throws.
        tencent.login((Activity) activity, SCOPE, new LoginListener());
    }

    /** The login's activity result, handed on to the SDK, which answers the login listener. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        tencent.onActivityResult(requestCode, resultCode, data);
    }

    public void doLogout() {
        tencent.logout(context);
    }

    private class LoginListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            String openId = null;
            String accessToken = null;
            if (response instanceof JSONObject) {
                // optString gives an empty string for a missing key, so a reply lacking either
                // value is reported as an error below.
                openId = ((JSONObject) response).optString("openid");
                accessToken = ((JSONObject) response).optString("access_token");
            }
            // With no listener the reply is parsed and then dropped.
            if (onLoginStateListener == null) {
                return;
            }
            if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken)) {
                onLoginStateListener.loginSuccess("qq", openId, accessToken);
            } else {
                onLoginStateListener.loginError("qq");
            }
        }

        @Override
        public void onError(UiError error) {
            if (onLoginStateListener != null) {
                onLoginStateListener.loginError("qq");
            }
        }

        @Override
        public void onCancel() {
            if (onLoginStateListener != null) {
                onLoginStateListener.loginCancel("qq");
            }
        }
    }
}
