/*
 * Checks the two inputs, then posts phone, password and an MD5 token to the auth server's login
 * endpoint. loginWithAccessToken() sends a second request that logs in with the app's server.
 * Before each request is queued on the shared Volley queue, requestFinished is cleared and the
 * loading view is shown. Replies go to listener classes that are given this activity, and
 * LoginHandler turns result codes into toasts.
 */
package com.kk.yingyu100.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.kk.yingyu100.R;
import com.kk.yingyu100.imagecache.VolleyQueues;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppConfig;
import com.kk.yingyu100.utils.SignatureUtil;
import com.kk.yingyu100.utils.StringUtil;
import com.kk.yingyu100.utils.UiUtil;
import com.kk.yingyu100.utils.net.LoginRequest;
import com.kk.yingyu100.utils.net.login.LoginThirdPartyRequest;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Own-account login with phone number and password. The auth server answers an access token,
 * which logs in with the app's server as login type "kk"; the screen also leads to registration
 * and to resetting the password.
 */
public class KKDictLoginActivity extends BaseActivity implements View.OnClickListener {
    final String networkKey = "network";
    final String statusKey = "status";

    private EditText phoneInput;
    private EditText passwordInput;
    private View loginButton;
    private View registerButton;
    private View forgetPasswordButton;
    private View backButton;
    View clearPhoneButton;
    View clearPasswordButton;
    View loadingView;
    /**
     * Package-visible, like the clear buttons and loading view, so classes in this package can use
     * them.
     */
    Handler handler = new LoginHandler(this);
    /**
     * Starts true, so the first tap on login goes through.
     */
    private boolean requestFinished = true;

    /**
     * Shows the result of a login (here and in SetPasswordActivity): 100 success, 101 network error,
     * 108 server refused.
     */
    static class LoginHandler extends Handler {
        /**
         * A queued message therefore does not keep a closed activity alive; once the activity is
         * collected, messages are dropped.
         */
        private final WeakReference<Activity> activityRef;

        LoginHandler(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Any other what value is ignored; the toasts use the application context.
            if (msg.what == 100) {
                UiUtil.showShortToastRes(activity.getApplicationContext(), R.string.login_success);
            } else if (msg.what == 101) {
                UiUtil.showShortToastRes(activity.getApplicationContext(), R.string.login_fail);
            } else if (msg.what == 108) {
                UiUtil.showShortToastRes(activity.getApplicationContext(), R.string.login_bbs_fail);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Chosen once, so both layouts must contain every id looked up below.
        if (UiUtil.isDayMode(this)) {
            setContentView(R.layout.activity_kkdict_login);
        } else {
            setContentView(R.layout.activity_kkdict_login_night);
        }
        phoneInput = (EditText) findViewById(R.id.et_phone_number);
        passwordInput = (EditText) findViewById(R.id.et_password);
        loginButton = findViewById(R.id.btn_login);
        registerButton = findViewById(R.id.btn_register);
        forgetPasswordButton = findViewById(R.id.btn_forget_password);
        backButton = findViewById(R.id.btn_back);
        clearPhoneButton = findViewById(R.id.btn_phone_cancle);
        clearPasswordButton = findViewById(R.id.btn_password_cancle);
        loadingView = findViewById(R.id.view_loading_info);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        forgetPasswordButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        clearPhoneButton.setOnClickListener(this);
        clearPasswordButton.setOnClickListener(this);
        phoneInput.addTextChangedListener(new LoginNameWatcher(this));
        passwordInput.addTextChangedListener(new LoginPasswordWatcher(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onEvent(this, "kkc_login_resume");
    }

    @Override
    public void onClick(View v) {
        // View does not override equals, so these are identity checks against the stored buttons.
        if (v.equals(loginButton)) {
            login();
        } else if (v.equals(registerButton)) {
            startActivity(new Intent(this, RegisterActivity.class));
            // Registration replaces this screen, while password reset opens on top of it.
            finish();
        } else if (v.equals(forgetPasswordButton)) {
            startActivity(new Intent(this, ResetPasswordActivity.class));
        } else if (v.equals(backButton)) {
            finish();
        } else if (v.equals(clearPhoneButton)) {
            phoneInput.setText("");
        } else if (v.equals(clearPasswordButton)) {
            passwordInput.setText("");
        }
    }

    /**
     * Whether no request is running; a tap on login while one runs is ignored.
     */
    final void setRequestFinished(boolean finished) {
        // login() and loginWithAccessToken() set it to false, and nothing in this class sets it
        // back to true. Until a caller of this method does, every later tap on login is ignored.
        requestFinished = finished;
    }

    private void login() {
        if (!requestFinished) {
            return;
        }
        String phone = phoneInput.getText().toString();
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            UiUtil.showShortToastRes(getApplicationContext(), R.string.input_your_phone_number);
            return;
        }
        // Only the length is checked: a 10-character entry is rejected, while any entry of 11 or
        // more characters passes.
        if (phone.length() < 11) {
            UiUtil.showShortToastRes(getApplicationContext(), R.string.phone_number_input_error_prompt_text);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            UiUtil.showShortToastRes(getApplicationContext(), R.string.input_your_password);
            return;
        }
        // Stops when the inherited checkNetwork() returns false.
        if (!checkNetwork()) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("password", password);
        // MD5 hex of the fixed prefix followed by the phone, using the platform's default charset.
        params.put("token", SignatureUtil.md5Hex(("YOUR_TOKEN_SALT" + phone).getBytes()));
        LoginRequest request = new LoginRequest("https://auth.example/oauth/login.do", params,
                new PhoneLoginResponseListener(this), new LoginErrorListener(this));
        // Volley then neither reads nor stores a cached response for the login.
        request.setShouldCache(false);
        setRequestFinished(false);
        loadingView.setVisibility(View.VISIBLE);
        VolleyQueues.getQueue(this).add(request);
    }

    /**
     * Logs in with the app's server with the auth server's access token.
     */
    final void loginWithAccessToken(String accessToken) {
        // The phone is read from the input again, so an edit made after login() changes
        // thirdUserId.
        LoginThirdPartyRequest request = new LoginThirdPartyRequest(loginUrl(accessToken, phoneInput.getText().toString()),
                new ThirdPartyLoginResponseListener(this), new ThirdPartyLoginErrorListener(this));
        setRequestFinished(false);
        loadingView.setVisibility(View.VISIBLE);
        VolleyQueues.getQueue(this).add(request);
    }

    /** The app server's login (loginByThird.do) of a phone user of the auth server. */
    static String loginUrl(String accessToken, String phone) {
        // Static so that SetPasswordActivity builds the same URL for its own phone. thirdType,
        // primary and platform are fixed values, and appVer is the app's version name.
        String url = StringUtil.setUrlParameter("https://api.example/api/profile/loginByThird.do", "thirdType", "kk");
        url = StringUtil.setUrlParameter(url, "accessToken", accessToken);
        url = StringUtil.setUrlParameter(url, "thirdUserId", phone);
        url = StringUtil.setUrlParameter(url, "primary", "2");
        url = StringUtil.setUrlParameter(url, "platform", "android");
        url = StringUtil.setUrlParameter(url, "appVer", AppConfig.versionName);
        return StringUtil.appendRandomParam(url);
    }
}
