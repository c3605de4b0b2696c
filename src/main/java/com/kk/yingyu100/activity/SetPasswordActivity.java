/*
 * Checks the two password fields, then sends phone, SMS code and password to the auth server with
 * an MD5 token. The option extra picks both the type value and which listener pair gets the reply.
 * loginThirdParty() turns an access token into the app-server login through the URL
 * KKDictLoginActivity builds. While either request runs, the next and back buttons are unclickable
 * and the loading view is shown.
 */
package com.kk.yingyu100.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.kk.yingyu100.R;
import com.kk.yingyu100.imagecache.VolleyQueues;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.SignatureUtil;
import com.kk.yingyu100.utils.UiUtil;
import com.kk.yingyu100.utils.net.login.LoginThirdPartyRequest;
import com.kk.yingyu100.utils.net.login.PhoneRequest;
import com.kk.yingyu100.utils.net.login.PhoneResp;

import java.util.HashMap;
import java.util.Map;

/**
 * Last step of registration and of a password reset: the new password, typed twice, is sent with
 * the phone number and its SMS code; the auth server answers an access token, which logs in with
 * the app's server. Extras: "phone_number", "option" ("register" or "reset_password"),
 * "message_code".
 */
public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {
    final String networkKey = "network";
    final String statusKey = "status";

    /**
     * Package-visible, like the clear buttons and loading view, so classes in this package can use
     * them.
     */
    String phoneNumber;
    private String option;
    private String messageCode;

    private EditText passwordInput;
    private EditText secondPasswordInput;
    private View nextButton;
    private View backButton;
    View clearPasswordButton;
    View clearSecondPasswordButton;
    View loadingView;
    /**
     * The same result-toast handler as the login screen, holding this activity weakly.
     */
    Handler handler = new KKDictLoginActivity.LoginHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phoneNumber = getIntent().getStringExtra("phone_number");
        option = getIntent().getStringExtra("option");
        messageCode = getIntent().getStringExtra("message_code");
        // Any missing extra closes the activity before a layout is set, so it is never shown.
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(option) || TextUtils.isEmpty(messageCode)) {
            finish();
            return;
        }
        if (UiUtil.isDayMode(this)) {
            setContentView(R.layout.activity_set_password);
        } else {
            setContentView(R.layout.activity_set_password_night);
        }
        passwordInput = (EditText) findViewById(R.id.et_password);
        secondPasswordInput = (EditText) findViewById(R.id.et_second_password);
        nextButton = findViewById(R.id.btn_next);
        backButton = findViewById(R.id.btn_back);
        clearPasswordButton = findViewById(R.id.btn_password_cancle);
        clearSecondPasswordButton = findViewById(R.id.btn_second_password_cancle);
        loadingView = findViewById(R.id.view_loading_info);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        clearPasswordButton.setOnClickListener(this);
        clearSecondPasswordButton.setOnClickListener(this);
        passwordInput.addTextChangedListener(new SetPasswordTextWatcher(this));
        secondPasswordInput.addTextChangedListener(new PasswordTextWatcher(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onEvent(this, "kkc_setpwd_resume");
    }

    @Override
    public void onClick(View v) {
        if (v.equals(nextButton)) {
            submitPassword();
        } else if (v.equals(backButton)) {
            finish();
        } else if (v.equals(clearPasswordButton)) {
            passwordInput.setText("");
        } else if (v.equals(clearSecondPasswordButton)) {
            secondPasswordInput.setText("");
        }
    }

    /**
     * enabled false while a request runs, so that no second one is sent.
     */
    static void setLoading(SetPasswordActivity activity, boolean enabled) {
        // Only next and back change: the clear buttons stay clickable, and nothing in this class
        // calls it with true.
        activity.nextButton.setClickable(enabled);
        activity.backButton.setClickable(enabled);
    }

    private void submitPassword() {
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(password)) {
            UiUtil.showShortToastRes(getApplicationContext(), R.string.input_your_password);
            return;
        }
        // An exact, case-sensitive comparison of the two fields.
        if (!password.equals(secondPasswordInput.getText().toString())) {
            UiUtil.showShortToastRes(getApplicationContext(), R.string.second_password_error);
            return;
        }
        // a number the server refused (-801) is not sent again
        if (TextUtils.isEmpty(phoneNumber) || !checkNetwork()) {
            return;
        }
        // Any option other than "register", such as "reset_password", sends type 1 and uses the
        // login listeners.
        boolean register = "register".equals(option);
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phoneNumber);
        params.put("auth", messageCode);
        params.put("password", password);
        params.put("type", register ? "0" : "1");
        // MD5 hex of the fixed prefix, the phone and the SMS code, in the platform's default
        // charset.
        params.put("token", SignatureUtil.md5Hex(("YOUR_TOKEN_SALT" + phoneNumber + messageCode).getBytes()));
        // "register" uses SetPasswordPhoneResponseListener and SetPasswordPhoneErrorListener; any
        // other option uses SetPasswordPhoneLoginListener and SetPasswordErrorListener.
        Response.Listener<PhoneResp> listener = register ? new SetPasswordPhoneResponseListener(this)
                : new SetPasswordPhoneLoginListener(this);
        Response.ErrorListener errorListener = register ? new SetPasswordPhoneErrorListener(this)
                : new SetPasswordErrorListener(this);
        PhoneRequest request = new PhoneRequest("https://auth.example/oauth/set_password.do", params, listener,
                errorListener);
        // No cached response is read or stored for this request.
        request.setShouldCache(false);
        // The buttons are made unclickable before queueing, so repeated taps on next cannot send
        // the request again.
        setLoading(this, false);
        loadingView.setVisibility(View.VISIBLE);
        VolleyQueues.getQueue(this).add(request);
    }

    /**
     * Logs in with the app's server with the auth server's access token.
     */
    final void loginThirdParty(String accessToken) {
        // Uses the phone number from the intent, not from an input field.
        LoginThirdPartyRequest request = new LoginThirdPartyRequest(KKDictLoginActivity.loginUrl(accessToken, phoneNumber),
                new SetPasswordThirdPartyLoginListener(this), new SetPasswordNetworkErrorListener(this));
        setLoading(this, false);
        loadingView.setVisibility(View.VISIBLE);
        VolleyQueues.getQueue(this).add(request);
    }
}
