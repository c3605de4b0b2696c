/*
 * Shows a splash with an optional update-progress area and moves to MainActivity once three
 * conditions all hold. The conditions are: the 1800 ms timer has fired (timerDone), the host has
 * reported a successful update check (updateReady, via setUpdateComplete(false)), and the host has
 * called markSplashTimeUp. Each entry point sets its flag and re-checks the same condition, so
 * whichever arrives last performs the switch. The timer message is dropped while the view is
 * detached and re-queued on attach; the context must be an Activity.
 */
package com.kk.yingyu100.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.yingyu100.R;
import com.kk.yingyu100.activity.MainActivity;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.LogUtils;

/**
 * Splash页面显示布局
 *
 */

public class SplashView extends LinearLayout {
	/**
	 * Single timer message; TIMER_DELAY_MS is the minimum time in ms the splash stays up before it
	 * may close.
	 */
	private static final int MSG_TIMER = 1;
	
	private static final int TIMER_DELAY_MS = 1800;
	
	private SplashTimerHandler timerHandler;
	private LinearLayout updatingLayout;
	private TextView failedPromptText, failedReasonText;
	private ImageView bottomSpec;
	/**
	 * Readiness flags; all three must be true before MainActivity is entered.
	 */
	private boolean timerDone, splashTimeUp, updateReady;
	private final Context context;
	private Intent launchIntent;
	
	public SplashView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public SplashView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	/**
	 * 设置更新失败提示
	 */
	public void setFailedPrompt(int promptRes) {
		// Applied to the text view at once rather than stored for later.
		failedPromptText.setText(promptRes);
	}
	
	public void setFailedReason(int reason) {
		failedReasonText.setText(reason);
	}
			
	/**
	 * INVISIBLE rather than GONE keeps the progress area's space, so the rest of the layout does
	 * not shift.
	 */
	public void setIsUpdating(boolean isUpdating) {
		if (isUpdating) {
			updatingLayout.setVisibility(View.VISIBLE);
		} else {
			updatingLayout.setVisibility(View.INVISIBLE);
		}		
	}
	
	public void setUpdateComplete(boolean complete) {
		// true is ignored. false marks the update as ready and, if the other two flags are also
		// set, fires the timer message immediately; removing it first keeps at most one MSG_TIMER
		// queued.
		if (!complete) {
			updateReady = true;
			if (timerDone && updateReady && splashTimeUp) {
				timerHandler.removeMessages(MSG_TIMER);
				timerHandler.sendEmptyMessage(MSG_TIMER);   // 只有update与splashTimeUp准备完毕才执行
			}
		}
	}
	
	public void markSplashTimeUp() {
		splashTimeUp = true;
		// When this is the last condition, the view hides itself before entering MainActivity;
		// otherwise the splash is made visible until the other conditions arrive.
		if (timerDone && updateReady && splashTimeUp) {
			setVisibility(GONE);                            // 避免闪现
			enterMainActivity();
		} else {
			setVisibility(VISIBLE);
		}
	}
	
	@Override
	public void setFitsSystemWindows(boolean fitSystemWindows) {
		View v = (View) findViewById(R.id.splash_line);
		v.setFitsSystemWindows(fitSystemWindows);
	}
	
	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.splash, SplashView.this, true);
		
		updatingLayout = (LinearLayout) findViewById(R.id.linear_updating);
		failedPromptText = (TextView) findViewById(R.id.text_update_failed_prompt);
		failedReasonText = (TextView) findViewById(R.id.text_update_failed_reason);
		bottomSpec = (ImageView) findViewById(R.id.image_update_bottom_spec);
		
		applyBottomSpec();
		
		timerHandler = new SplashTimerHandler();
		// Starts the minimum-display timer at construction.
		timerHandler.sendEmptyMessageDelayed(MSG_TIMER, TIMER_DELAY_MS);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Re-queues the full delay when the view is reattached before the timer fired, since
		// onDetachedFromWindow removed the pending message.
		if (!timerDone && !timerHandler.hasMessages(MSG_TIMER)) {
			timerHandler.sendEmptyMessageDelayed(MSG_TIMER, TIMER_DELAY_MS);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Drops the pending timer so it cannot fire while the view is detached.
		timerHandler.removeMessages(MSG_TIMER);
		super.onDetachedFromWindow();
	}
	
	private void enterMainActivity() {
		Intent intent = new Intent(context, MainActivity.class);
		// CLEAR_TOP removes activities above an existing MainActivity, and the host activity is
		// then finished.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		((Activity) context).finish();
	}
	
	private void applyBottomSpec() {		
		String channel = AppUtils.getChannel(context);	
		// A null channel, or one not listed below, leaves the layout's default bottom image.
		if (channel != null) {		
			if (channel.equals("360SF")) {
			    bottomSpec.setImageResource(R.drawable.splash_bottom_spec_360_sf);
			} else if (channel.equals("360HD")) {
			    bottomSpec.setImageResource(R.drawable.splash_bottom_spec_360_hd);
			} else if (channel.equals("qqSF")) {
			    bottomSpec.setImageResource(R.drawable.splash_bottom_spec_qq_sf);
			} else if (channel.equals("wandoujiaHD")) {
			    bottomSpec.setImageResource(R.drawable.splash_bottom_spec_wandoujia_hd);
			} else if (channel.equals("91SF") || channel.equals("hiapkSF")) {
			    bottomSpec.setImageResource(R.drawable.splash_bottom_spec_91_hiapk_sf);
			} else if (channel.equals("baiduSF")) {
			    bottomSpec.setImageResource(R.drawable.splash_bottom_spec_baidu_sf);
			} else if (channel.equals("lenovoSF")) {
			    bottomSpec.setImageResource(R.drawable.splash_bottom_spec_lenovo_sf);
			} else if (channel.equals("lenovoHD")) {
			    bottomSpec.setImageResource(R.drawable.splash_bottom_spec_lenovo_hd);
			} else if (channel.equals("nearmeHD")) {
			    bottomSpec.setImageResource(R.drawable.splash_bottom_spec_nearme_hd);
			} else if (channel.equals("meizuSF")) {
			    bottomSpec.setImageResource(R.drawable.splash_bottom_spec_meizu_sf);
			} else if (channel.equals("taobaoSF")) {
			    bottomSpec.setImageResource(R.drawable.splash_bottom_spec_taobao_sf);
			} else if (channel.equals("taobaoHD")) {
			    bottomSpec.setImageResource(R.drawable.splash_bottom_spec_taobao_hd);
			} else if (channel.equals("huaweiSF")) {
			    bottomSpec.setImageResource(R.drawable.splash_bottom_spec_huawei_sf);
			} else if (channel.equals("Hzhi")) {
			    bottomSpec.setImageResource(R.drawable.splash_bottom_spec_hzhi);
			} else if (channel.equals("sougouSF")) {
			    bottomSpec.setImageResource(R.drawable.splash_bottom_spec_sougou_sf);
			} else if (channel.equals("xiaomiSF")) {
			    bottomSpec.setImageResource(R.drawable.splash_bottom_spec_xiaomi_sf);
			} else if (channel.equals("samsungSF")) {
			    bottomSpec.setImageResource(R.drawable.splash_bottom_spec_samsung_sf);
			}
		}	
	}
	
	private class SplashTimerHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_TIMER:
				// The flag is set before the check, so a later setUpdateComplete or
				// markSplashTimeUp call can still complete the switch.
				timerDone = true;
				if (timerDone && updateReady && splashTimeUp) {
					enterMainActivity();    // 确保闪现时间，正在更新时不会提前结束
				}
				break;
			default:
				LogUtils.logUnexpected(msg.what);
				break;
			}
		}
	}

}
