/*
 * Password-reset screen: the user enters a phone number, and Next sends a code request of type "1"
 * through the shared Volley queue, with the same token as registration (the MD5 hex of a fixed
 * prefix plus the phone). The number must first pass a length check. While the request is pending,
 * the loading hint shows and Next, the clear button and the phone field are unclickable. The
 * response listener also receives the phone, and showAccountExistsDialog opens a yes/no dialog
 * whose two listeners get the activity and the dialog.
 */
package com.kk.yingyu100.activity;

import com.kk.yingyu100.utils.SignatureUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class ResetPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	private Button nextButton;
	private EditText phoneInput;
	private View backButton;
	View cancelButton;
	View loadingInfo; // 正在发送请求的加载提示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (UiUtil.isDayMode(this)) {
			setContentView(R.layout.activity_reset_password);
		} else {
			setContentView(R.layout.activity_reset_password_night);
		}
		findViews();
		bindListeners();
	}

	/**
	 * 设置控件是否可以交互，发送重置密码的网络请求时控件不能交互。
	 * */
	final void setControlsClickable(boolean clickable) {
		// The back button is left out, so the user can still leave while a request is pending.
		nextButton.setClickable(clickable);
		cancelButton.setClickable(clickable);
		phoneInput.setClickable(clickable);
	}

	private void bindListeners() {
		nextButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		// A new watcher holding this activity is attached on each onCreate.
		phoneInput.addTextChangedListener(new ResetPasswordTextWatcher(this));
	}

	private void findViews() {
		nextButton = (Button) findViewById(R.id.btn_next);
		phoneInput = (EditText) findViewById(R.id.et_phone_number);
		loadingInfo = findViewById(R.id.view_loading_info);
		backButton = findViewById(R.id.btn_back);
		cancelButton = findViewById(R.id.btn_phone_cancle);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onEvent(this, "kkc_resetpwd_resume");
	}

	@Override
	public void onClick(View v) {
		if (v.equals(nextButton)) {
			sendResetCode();
		} else if (v.equals(backButton)) {
			finish();
		} else if (v.equals(cancelButton)) {
			phoneInput.setText("");
		}
	}

	/**
	 * 发送重置密码的请求。发送之前，验证用户的输入。
	 */
	private void sendResetCode() {
		if (validatePhoneInput()) {
			Map<String, String> params = new HashMap<String, String>();
			// The phone goes into the params and is also handed to the response listener below.
			String phone = phoneInput.getText().toString();
			params.put("phone", phone);
			params.put("type", "1");
			params.put(
					"token",
					SignatureUtil.md5Hex(("YOUR_TOKEN_SALT" + phone)
							.getBytes()));
			setControlsClickable(false);
			PhoneRequest request = new PhoneRequest(
					"https://auth.example/oauth/auth.do", params,
					new ResetPasswordResponseListener(this, phone),
					new ResetPasswordErrorListener(this));
			// Caching is off, so each tap on Next sends a fresh request.
			request.setShouldCache(false);
			VolleyQueues.getQueue(this).add(request);
			// The hint is shown after queuing, but within the same main-thread call, so it is
			// visible before any Volley response callback can run.
			loadingInfo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示重置密码时的账号确认提示框
	 * */
	final void showAccountExistsDialog() {
		final AlertDialog dialog = new AlertDialog(this);
		// Fixed title; cancel is labelled "no" and ok is labelled "yes", and each is wired to its
		// own listener.
		dialog.setTitle(R.string.reset_pwd_is_register_account);
		dialog.setCancelText(R.string.no);
		dialog.setOkText(R.string.yes);
		dialog.setOnCancelClickListener(new ResetPasswordDialogClickListener(
				this, dialog));
		dialog.setOnOkClickListener(new ResetPasswordDialogRegisterListener(
				this, dialog));
		dialog.show();
	}

	/**
	 * 验证用户输入的手机号码。
	 * 
	 * @return 如果验证通过为ture，否则为false
	 */
	private boolean validatePhoneInput() {
		String phone = phoneInput.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, R.string.input_your_phone_number,
					Toast.LENGTH_SHORT).show();
			return false;
		}
		// Same rule as registration: a 10-character entry fails, and 11 or more characters pass;
		// only the length is checked.
		if (phone.length() < 11) {
			Toast.makeText(this,
					R.string.phone_number_input_error_prompt_text,
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
}
