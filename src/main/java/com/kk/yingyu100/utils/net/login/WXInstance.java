/*
 * Runs a WeChat sign-in in two steps. doLogin asks the installed WeChat app for an authorization
 * code through the SDK. getAccessToken exchanges a code for an access token and open id over HTTP.
 * Results go to the inherited onLoginStateListener as success or error, tagged "weixin". One
 * lazily created instance holds the SDK handle between the steps, and quit releases that handle,
 * clears the listener and drops the instance.
 */
package com.kk.yingyu100.utils.net.login;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.kk.yingyu100.R;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.ValueHolder;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class WXInstance extends AbstractThirdPartyLogin {

    private static WXInstance instance = null;
    private IWXAPI api;
    private static final String APPID = "appid";
    private static final String WX_SECRET = "YOUR_WEIXIN_APP_SECRET";
    private static final String SECRET = "secret";
    private static final String CODE = "code";
    private static final String GRANT_TYPE = "grant_type";
    private static final String ACCESS_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token?";
    private static final String REFRESH_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/refresh_token?";
    private static final String GET_USER_INFO_URL = " https://api.weixin.qq.com/sns/userinfo?";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String OPENID = "openid";
    private static final String REFRESH_TOKEN = "refresh_token";

    private WXInstance() {
    }

    /**
     * Creates the instance on the first call and returns that same object until quit sets it back
     * to null.
     */
    public static WXInstance getInstance() {
        if (null == instance) {
            instance = new WXInstance();
        }
        return instance;
    }

    /**
     * 1.get code
     * 2.get token by code
     */
    @Override
    public void doLogin(Context context) {
        final SendAuth.Req req = new SendAuth.Req();
        // The handle is rebuilt on each login and kept in api so that quit can unregister and
        // detach it.
        api = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID", false);
        // Without the WeChat app no request is sent and only a toast is shown, so the listener
        // hears nothing for this attempt.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, R.string.pls_install_wx, Toast.LENGTH_SHORT).show();
        } else {
            api.registerApp("YOUR_WEIXIN_APP_ID");
            // The scope and state strings travel to WeChat with the auth request.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_login_info";
            api.sendReq(req);
        }

    }

    /**
     * Builds the access_token URL from the app id, the secret, the given code and
     * grant_type=authorization_code, then fetches it with AppUtils.httpGet, which puts the
     * response body into result.value.
     */
    public void getAccessToken(String code) {
        Log.v("log", "num:" + new Throwable().getStackTrace()[0].getLineNumber());
        ValueHolder<String> result = new ValueHolder<String>(null);
        StringBuilder strb_url = new StringBuilder();
        // For a code of abc, the URL ends with "&code=abc&grant_type=authorization_code".
        strb_url.append(ACCESS_TOKEN_URL).append(APPID).append("=").append("YOUR_WEIXIN_APP_ID").append("&").append(SECRET).append("=").append(WX_SECRET).append("&").append(CODE).append("=").append(code)
                .append("&").append(GRANT_TYPE).append("=").append("authorization_code");
        String url = strb_url.toString();

        int response_code = AppUtils.httpGet(url, result);
        // Any status other than 200, or an empty body, is reported to the listener as a login
        // error.
        if (response_code == HttpStatus.SC_OK && !TextUtils.isEmpty(result.value)) {
            Log.v("log", "num:" + new Throwable().getStackTrace()[0].getLineNumber());
            getAccessTokenFromJson(result.value);
        } else {
            if (onLoginStateListener != null) {
                onLoginStateListener.loginError("weixin");
            }
        }
    }

    /**
     * getString throws JSONException when a key is absent, so a reply lacking access_token or openid
     * is reported as an error; unionid is optional.
     */
    private void getAccessTokenFromJson(String value) {
        try {
            JSONObject json = new JSONObject(value);
            String access_token = json.getString(ACCESS_TOKEN);
            String openId = json.getString(OPENID);
            String unionid = json.optString("unionid");
            if (onLoginStateListener != null) {
                onLoginStateListener.loginSuccess("weixin", openId, access_token);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (onLoginStateListener != null) {
                onLoginStateListener.loginError("weixin");
            }
        }
    }

    @Override
    public void quit() {
        // Works even if no login ran, because api is only released when it was set. Clearing
        // instance makes the next getInstance call build a fresh object.
        if (api != null) {
            api.unregisterApp();
            api.detach();
            api = null;
        }
        onLoginStateListener = null;
        instance = null;
    }


}
