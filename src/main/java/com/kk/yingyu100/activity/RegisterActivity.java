/*
 * Registration screen: the user enters a phone number and, on Next, a code request is sent once a
 * length check passes. The request carries the phone, type "0" and a token that is the MD5 hex of
 * a fixed prefix plus the phone, and it goes through the shared Volley queue with caching off.
 * While it is pending, the loading hint shows and the main controls are unclickable; the response
 * and error listeners each receive the activity. The screen also toggles password visibility,
 * clears the phone field and can switch to the login screen.
 */
package com.kk.yingyu100.activity;

import com.kk.yingyu100.utils.SignatureUtil;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.yingyu100.R;
import com.kk.yingyu100.imagecache.VolleyQueues;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.UiUtil;
import com.kk.yingyu100.utils.net.login.PhoneRequest;
import com.kk.yingyu100.view.AlertDialog;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private EditText phoneInput;
	private EditText passwordInput;
	private TextView passwordToggle;
	private Button nextButton;
	private View loginButton;
	private View backButton;
	/**
	 * Created with the activity when the field is initialised, and attached to the phone field in
	 * bindListeners.
	 */
	private TextWatcher phoneWatcher = new RegisterTextWatcher(this);
	/**
	 * Set only when a request is sent, so it holds the number that was submitted, not whatever the
	 * field holds later.
	 */
	String phone; // 用户输入的手机号码
	private boolean passwordVisible; // 用户密码是否可见
	View cancelPhoneButton;
	View loadingInfo; // 正在发送注册信息加载的提示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (UiUtil.isDayMode(this)) {
			setContentView(R.layout.activity_register);
		} else {
			setContentView(R.layout.activity_register_night);
		}
		findViews();
		bindListeners();
	}

	private void bindListeners() {
		passwordToggle.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		phoneInput.addTextChangedListener(phoneWatcher);
		cancelPhoneButton.setOnClickListener(this);
	}

	/**
	 * 设置控件是否可以点击，发送网络请求时控件不能点击。
	 * */
	final void setControlsClickable(boolean clickable) {
		passwordToggle.setClickable(clickable);
		nextButton.setClickable(clickable);
		loginButton.setClickable(clickable);
		cancelPhoneButton.setClickable(clickable);
	}

	private void findViews() {
		phoneInput = (EditText) findViewById(R.id.et_phone_number);
		passwordInput = (EditText) findViewById(R.id.et_password);
		passwordToggle = (TextView) findViewById(R.id.btn_password_option);
		nextButton = (Button) findViewById(R.id.btn_next);
		loginButton = findViewById(R.id.btn_login);
		backButton = findViewById(R.id.btn_back);
		loadingInfo = findViewById(R.id.view_loading_info);
		cancelPhoneButton = findViewById(R.id.btn_phone_cancle);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onEvent(this, "kkc_register_resume");
	}

	@Override
	public void onClick(View v) {
		if (v.equals(passwordToggle)) {
			togglePassword();
		} else if (v.equals(nextButton)) {
			sendRegisterCode();
		} else if (v.equals(loginButton)) {
			openLogin();
		} else if (v.equals(backButton)) {
			finish();
		} else if (v.equals(cancelPhoneButton)) {
			phoneInput.setText("");
		}
	}

	/**
	 * 发送注册请求。发送之前，验证用户的输入。
	 */
	private void sendRegisterCode() {
		if (validatePhone()) {
			loadingInfo.setVisibility(View.VISIBLE);
			Map<String, String> params = new HashMap<String, String>();
			// The text is read again here and kept in the field, after validatePhone has checked
			// the same input.
			phone = phoneInput.getText().toString();
			params.put("phone", phone);
			params.put("type", "0");
			// The token is the MD5 hex of a fixed prefix followed by the phone, with the bytes
			// taken in the platform default charset.
			params.put(
					"token",
					SignatureUtil.md5Hex(("YOUR_TOKEN_SALT" + phone)
							.getBytes()));
			setControlsClickable(false);
			PhoneRequest request = new PhoneRequest(
					"https://auth.example/oauth/auth.do", params,
					new RegisterResponseListener(this),
					new RegisterErrorListener(this));
			// Caching is off, so every tap on Next sends a fresh request instead of getting a
			// cached reply.
			request.setShouldCache(false);
			VolleyQueues.getQueue(this).add(request);
		}
	}

	/**
	 * 显示该用户已经注册的提示框
	 * 
	 * @param phone
	 *            提示信息中用户所注册的手机号
	 * */
	final void showRegisteredDialog(String phone) {
		final AlertDialog dialog = new AlertDialog(this);
		// The string resource's placeholder is filled with the given phone number.
		dialog.setTitle(String.format(getResources().getString(
				R.string.register_is_already), phone));
		dialog.setCancelText(R.string.register_is_already_cancel);
		dialog.setOkText(R.string.register_is_already_ok);
		dialog.setOnCancelClickListener(new RegisterDialogClickListener(this,
				dialog));
		dialog.setOnOkClickListener(new RegisterDialogConfirmListener(this,
				dialog));
		dialog.show();
	}

	/**
	 * 验证用户输入的手机号码。
	 * 
	 * @return 如果验证通过为ture，否则为false
	 */
	private boolean validatePhone() {
		String phone = phoneInput.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, R.string.input_your_phone_number,
					Toast.LENGTH_SHORT).show();
			return false;
		}
		// Only the length is checked: a 10-character entry fails, and anything of 11 or more
		// characters passes.
		if (phone.length() < 11) {
			Toast.makeText(this,
					R.string.phone_number_input_error_prompt_text,
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * 打开登录界面
	 * */
	private void openLogin() {
		startActivity(new Intent(this, KKDictLoginActivity.class));
		// Finishing here removes the register screen, so going back from login does not return to
		// it.
		finish();
	}

	/**
	 * 切换密码是否可见。默认密码不可见。
	 * */
	private void togglePassword() {
		// passwordVisible starts false; the label shows the hide text while the password is
		// visible and the show text otherwise.
		passwordVisible = !passwordVisible;
		String show = UiUtil.getString2(this, R.string.show_password);
		String text = passwordVisible ? UiUtil.getString2(this, R.string.hide_password) : show;
		passwordToggle.setText(text);
		UiUtil.setPasswordVisible(passwordInput, passwordVisible);
	}
}
