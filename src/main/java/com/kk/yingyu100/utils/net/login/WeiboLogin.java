/*
 * Starts a Sina Weibo sign-in from an Activity context through the SDK's SSO handler and passes
 * the outcome to the inherited onLoginStateListener with the tag "sina". The listener receives
 * loginSuccess with the values read into uid and accessToken, loginError on a failed check or an
 * SDK exception, and loginCancel when the user cancels.
 */
package com.kk.yingyu100.utils.net.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.sina.weibo.sdk.a.a.a_2;
import com.sina.weibo.sdk.a.b;
import com.sina.weibo.sdk.a.c;

public class WeiboLogin extends AbstractThirdPartyLogin {


    private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    private static final String WB_SCOPE = "email,direct_messages_read,direct_messages_write," +
            "friendships_groups_read,friendships_groups_write,statuses_to_me_read";

    /**
     * Public and static, so code outside this class can reach the handler that the last doLogin
     * call created.
     */
    public static a_2 mSsoHandler;
    private static final String TAG = "WeiboLogin";


    @Override
    public void doLogin(Context context) {
        com.sina.weibo.sdk.a.a_2 weiboAuth = new com.sina.weibo.sdk.a.a_2(context, "YOUR_WEIBO_APP_KEY", REDIRECT_URL, WB_SCOPE);
        // The cast requires the context given to doLogin to be an Activity. Any other Context
        // throws ClassCastException here, before any listener is called.
        mSsoHandler = new a_2((Activity) context, weiboAuth);
        mSsoHandler.a(new AuthListener());
    }

    class AuthListener implements c {
        @Override
        public void onComplete(Bundle bundle) {
            Log.v(TAG, "onComplete");
            b oauthToken = b.a(bundle);
            // Success is reported only when oauthToken.a() returns true. Every other completion is
            // reported as loginError.
            if (oauthToken.a()) {
                String uid = oauthToken.c();
                String accessToken = oauthToken.d();
                String nickname = oauthToken.e();

                // Each callback checks the listener for null, so results that arrive after the
                // listener is cleared are dropped.
                if (onLoginStateListener != null){
                    onLoginStateListener.loginSuccess("sina", uid, accessToken);
                }
            } else {
                String code = bundle.getString("code");
                if (onLoginStateListener != null){
                    onLoginStateListener.loginError("sina");
                }
            }
        }

        @Override
        public void onWeiboException(com.sina.weibo.sdk.f.c e) {
            if (onLoginStateListener != null){
                onLoginStateListener.loginError("sina");
            }
        }

        @Override
        public void onCancel() {
            if (onLoginStateListener != null){
                onLoginStateListener.loginCancel("sina");
            }
        }
    }
}
