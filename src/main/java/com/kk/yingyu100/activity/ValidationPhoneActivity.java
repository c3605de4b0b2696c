/*
 * Asks the user for the 5-character code sent to a phone number passed in the intent. onCreate
 * rejects a missing number or option, picks a day or night layout, binds the views and starts a
 * 60-second countdown that hides the resend button. The next and resend buttons build signed
 * parameter maps and queue uncached Volley requests. While a request is in flight, the next, login
 * and resend controls are made unclickable and a loading view is shown.
 */
package com.kk.yingyu100.activity;

import com.kk.yingyu100.utils.SignatureUtil;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.kk.yingyu100.R;
import com.kk.yingyu100.imagecache.VolleyQueues;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.UiUtil;
import com.kk.yingyu100.utils.net.login.PhoneRequest;

import java.util.HashMap;
import java.util.Map;

public class ValidationPhoneActivity extends BaseActivity implements View.OnClickListener {

    private View backButton;

    TextView countDownText;
    EditText codeInput;
    View loadingView;
    View resendButton;

    private TextView phoneText;
    private Button nextButton;
    private View loginButton;

    String phoneNumber;

    /**
     * Countdown length in seconds; remainingSeconds starts from it, so the first text shown
     * formats 60 into countDownFormat.
     */
    private static final int COUNT_DOWN_TOTAL = 60;
    private static final int DELAY_MS = 1000;
    int remainingSeconds = COUNT_DOWN_TOTAL;
    private String countDownFormat;
    /**
     * Messages are sent to this handler once per DELAY_MS while the countdown runs.
     */
    private Handler countDownHandler = new CountdownHandler(this);

    String option;

    @Override
    protected void onResume() {
        // The volume dialog is turned off before the base class resumes.
        setVolumeDialogVisible(false);
        super.onResume();
        Analytics.onEvent(this, "kkc_validation_resume");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        phoneNumber = intent.getStringExtra("phone_number");
        option = intent.getStringExtra("option");
        // Both extras are required; without either one the activity finishes before any layout or
        // view lookup happens.
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(option)) {
            finish();
            return;
        }
        // The layout is picked by UiUtil.isDayMode; when it returns false, the night layout
        // is used instead.
        if (UiUtil.isDayMode(this)) {
            setContentView(R.layout.activity_validation_phone);
        } else {
            setContentView(R.layout.activity_validation_phone_night);
        }
        findViews();
        setClickListeners();
        showPhoneNumber();
    }

    private void showPhoneNumber() {
        phoneText.setText(phoneNumber);
        // The format must be read before startCountDown, which formats remainingSeconds into it.
        countDownFormat = UiUtil.getString2(this, R.string.count_down_info);
        startCountDown();
    }

    /**
     * Hides the resend button, shows the remaining seconds and queues message 0 one second later;
     * the first call shows the full 60.
     */
    final void startCountDown() {
        resendButton.setVisibility(View.GONE);
        countDownText.setVisibility(View.VISIBLE);
        countDownText.setText(String.format(countDownFormat, remainingSeconds));
        countDownHandler.sendEmptyMessageDelayed(0, DELAY_MS);
    }

    private void setClickListeners() {
        nextButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * The back button is left out, so the user can still leave while a request is pending.
     */
    final void setControlsClickable(boolean enabled) {
        nextButton.setClickable(enabled);
        loginButton.setClickable(enabled);
        resendButton.setClickable(enabled);
    }

    private void findViews() {
        resendButton = findViewById(R.id.btn_resend);
        phoneText = (TextView) findViewById(R.id.tv_send_to_number);
        codeInput = (EditText) findViewById(R.id.et_code);
        countDownText = (TextView) findViewById(R.id.tv_count_down);
        nextButton = (Button) findViewById(R.id.btn_next);
        loginButton = findViewById(R.id.btn_login);
        loadingView = findViewById(R.id.view_loading_info);
        backButton = findViewById(R.id.btn_back);
    }

    @Override
    public void onClick(View view) {
        // Views are matched by equality against the bound buttons; any other clicked view is
        // ignored.
        if (view.equals(nextButton)) {
            submitCode();
        } else if (view.equals(loginButton)) {
            startActivity(new Intent(this, KKDictLoginActivity.class));
        } else if (view.equals(resendButton)) {
            resendCode();
        } else if (view.equals(backButton)) {
            finish();
        }
    }

    private void submitCode() {
        String code = codeInput.getText().toString();
        if (isCodeValid(code)) {
            requestVerifyCode(code);
        }
    }

    private void requestVerifyCode(String code) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phoneNumber);
        params.put("auth", code);
        // The token is the MD5 hex digest of a fixed prefix, the phone number and the code joined
        // in that order, so it changes whenever either value does.
        params.put("token", SignatureUtil.md5Hex(("TOKEN_SALT_PLACEHOLDER" + phoneNumber + code).getBytes()));
        // Controls are disabled before the request is queued, which prevents a second submission
        // while this one runs.
        setControlsClickable(false);
        PhoneRequest request = new PhoneRequest("https://auth.example/oauth/auth_phone.do", params, new SendCodeResponseListener(this, code), new SendCodeErrorListener(this));
        // Caching is turned off so each submission goes to the server.
        request.setShouldCache(false);
        VolleyQueues.getQueue(this).add(request);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Requests a new code for the same number; its token covers only the prefix and the phone
     * number.
     */
    private void resendCode() {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phoneNumber);
        params.put("token", SignatureUtil.md5Hex(("TOKEN_SALT_PLACEHOLDER" + phoneNumber).getBytes()));
        setControlsClickable(false);
        PhoneRequest request = new PhoneRequest("https://auth.example/oauth/auth.do", params, new VerifyCodeResponseListener(this), new VerifyCodeErrorListener(this));
        request.setShouldCache(false);
        VolleyQueues.getQueue(this).add(request);
        loadingView.setVisibility(View.VISIBLE);
    }

    private boolean isCodeValid(String code) {
        boolean valid;
        // Accepts exactly five characters: "12345" passes, while "" or "1234" shows the
        // short-input toast and sends nothing.
        if (TextUtils.isEmpty(code) || code.length() != 5) {
            UiUtil.showShortToastRes(getApplicationContext(), R.string.auth_input_null_short_prompt_text);
            valid = false;
        } else {
            valid = true;
        }
        return valid;
    }
}
