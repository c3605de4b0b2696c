/*
 * Shows the about screen: the version label, a back button, an upgrade check, a link to the user
 * protocol screen, and two hidden gestures on the app-name image and the channel view. onCreate
 * binds the views and sends every tap to onClick and the long press to onLongClick, which tell
 * views apart by equality.
 */
package com.kk.yingyu100.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.yingyu100.R;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppConfig;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.LogUtils;
import com.kk.yingyu100.utils.NetworkUtil;
import com.kk.yingyu100.utils.SignatureUtil;
import com.kk.yingyu100.utils.UiUtil;
import com.tencent.bugly.beta.Beta;
import com.umeng.message.PushAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

public class AboutActivity extends BaseActivity implements View.OnClickListener,View.OnLongClickListener {

	private static final String TAG = "AboutActivity";
	private  Button backButton;
	private  ImageView appNameImage;
	private  Button updateButton;
	private  View channelView;
	private TextView protocolTextView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is picked by the display mode: day mode gives the normal layout, otherwise the
		// night layout.
		if(UiUtil.isDayMode(AboutActivity.this)){
			setContentView(R.layout.activity_setting_about);
		}else{
			setContentView(R.layout.activity_setting_about_night);
		}
		backButton = (Button) findViewById(R.id.button_back);
		appNameImage = (ImageView) findViewById(R.id.image_app_name);
		TextView versionView = (TextView) findViewById(R.id.version_tv_id);
		updateButton = (Button) findViewById(R.id.button_check_update);
		channelView = findViewById(R.id.view_channel);
		protocolTextView = (TextView)findViewById(R.id.text_user_protocol);
		versionView.setText("v"+AppConfig.versionName);
		backButton.setOnClickListener(this);
		appNameImage.setOnClickListener(this);
		updateButton.setOnClickListener(this);
		channelView.setOnLongClickListener(this);
		protocolTextView.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Must come before super.onResume(), because the base class applies this flag on MIUI
		// inside its own onResume; set afterwards, it would only show on the next resume.
		setDarkStatusBar(false);
		super.onResume();
		Analytics.onEvent(AboutActivity.this,"about_resume");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		if(v.equals(backButton)){
			finish();
		}else if(v.equals(updateButton)) {
			// The upgrade check runs only with a connection; offline, a short toast is shown
			// instead.
			if(NetworkUtil.isNetworkConnected(AboutActivity.this)){
				Beta.checkUpgrade();
			}else{
				Toast.makeText(AboutActivity.this, R.string.about_without_network,
						Toast.LENGTH_SHORT).show();
			}
		}else if (v.equals(protocolTextView)){
			startActivity(new Intent(this,UserProtocolActivity.class));
		} else if(v.equals(appNameImage)){
			// The counter is never reset, so the copy fires on taps 3, 6, 9 and so on, while taps
			// 1, 2, 4 and 5 do nothing.
			clickCount++;
			if(clickCount % 3 == 0){
				// Both push registration IDs go on the clipboard as one two-line string.
				String str = "UMengPushDeviceToken: "+ PushAgent.getInstance(this).getRegistrationId() + "\n" + "XiaomiPushRegId: "+ MiPushClient.getRegId(this);
				ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboardManager.setText(str);
				Toast.makeText(this,"Push Key Copied!",Toast.LENGTH_SHORT).show();
			}
		}
	}

    private int clickCount;
	@Override
	public boolean onLongClick(View v) {
		if(v.equals(channelView)){
			// Builds text such as X(Debug), X(Release) or X(Release Piracy), where X is whatever
			// AppUtils.getChannel returns.
			String thetext=AppUtils.getChannel(this)+"(";
			if(LogUtils.isDebug()){
				thetext=thetext+"Debug";
			}else{
				thetext=thetext+"Release";
				// Release builds compare the MD5 hex of the first signing certificate with a fixed
				// digest; an empty result from getSignature never matches, so the suffix is added
				// then too.
				if(!getSignature().equals("47f4637cfb4fee7e91debefab92c5e31")){
					thetext+=" Piracy";
				}
			}
			
			thetext+=")";
			Toast.makeText(this, thetext, Toast.LENGTH_SHORT).show();
			Log.i(TAG, "UMengPushDeviceToken: "+ PushAgent.getInstance(this).getRegistrationId());
			Log.i(TAG, "XiaomiPushRegId: "+ MiPushClient.getRegId(this));
		}
		// Returning false reports the long press as not consumed.
		return false;
	}

	/**
	 * Hashes only the first signature; a null or empty array yields an empty string instead of
	 * throwing.
	 */
	private String getSignature(){
		Signature[] signatures = SignatureUtil.getPackageSignatures(this, getPackageName());
		return signatures != null && signatures.length != 0 ? SignatureUtil.md5Hex(signatures[0].toByteArray()) : "";
	}
}
