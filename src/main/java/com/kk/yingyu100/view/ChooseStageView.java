/*
 * Builds a panel of four tappable text items and routes their clicks. The first two are forwarded
 * to an optional OnStageClickListener. The other two either open an installed companion app or
 * show a ConfirmDialog asking whether to download it, and an analytics event is logged either way.
 * The dialog text switches to a separate variant when the device reports both a network connection
 * and a mobile connection.
 */
package com.kk.yingyu100.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.yingyu100.R;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.NetworkUtil;
import com.kk.yingyu100.utils.UiUtil;

public class ChooseStageView extends LinearLayout implements View.OnClickListener {
	
	Context context;
	private TextView stage1Text;
	private TextView stage2Text;
	private TextView smallYingyuText;
	private TextView yuwenText;
	private OnStageClickListener stageListener;
	
	public ChooseStageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public ChooseStageView(Context context) {
		super(context);
		initView(context);
	}
	
	
	/**
	 * Called from both constructors, so the four fields are set before any click can arrive. The
	 * inflated layout must contain all four ids; a missing one leaves a field null, and the
	 * setOnClickListener calls below then throw.
	 */
	public void initView(Context context) {
		this.context = context;
		LayoutInflater mInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The layout variant depends on whether day mode is on, and it is chosen once at
		// construction; a later change of the mode does not swap it.
		if(UiUtil.isDayMode(context)) {
			mInflater.inflate(R.layout.view_choose_stage, this);
		}else {
			mInflater.inflate(R.layout.view_choose_stage_night, this);
		}
		stage1Text = (TextView)findViewById(R.id.view_choose_stage1);
		stage2Text = (TextView)findViewById(R.id.view_choose_stage2);
		smallYingyuText = (TextView)findViewById(R.id.view_choose_small_yingyu);
		yuwenText = (TextView)findViewById(R.id.view_choose_yuwen);
		stage1Text.setOnClickListener(this);
		stage2Text.setOnClickListener(this);
		smallYingyuText.setOnClickListener(this);
		yuwenText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The clicked view is identified by comparing it with the four stored fields, so clicks
		// from any other view fall through and do nothing.
		if(v.equals(stage1Text)){
			// Clicks on the first two items are silently dropped until a listener is registered.
			if(stageListener != null){
				stageListener.onStage1Click();
			}
		}else if(v.equals(stage2Text)) {
			if(stageListener != null){
				stageListener.onStage2Click();
			}
		}else if(v.equals(smallYingyuText)) {
			if(AppUtils.isYingyuInstalled(context)) {
				AppUtils.openYingyu(context);
			}else {
				showYingyuDownloadDialog();
			}
			// Logged after the branch, so it records every tap whether the app was opened or the
			// dialog was shown.
			Analytics.onEvent(context, "choose_grade_download_yingyu_click");
			
		}else if(v.equals(yuwenText)) {
			if(AppUtils.isYuwenInstalled(context)) {
				AppUtils.openYuwen(context);
			}else {
				showYuwenDownloadDialog();
			}
			Analytics.onEvent(context, "choose_grade_download_yuwen_click");
		}
		
	}
	
	private void showYingyuDownloadDialog() {
		int resId = R.string.download_yingyu_dialog_content;
		// The mobile variant is used only when both checks return true; in every other case the
		// default message stays.
		if(NetworkUtil.isNetworkConnected(context) && NetworkUtil.isMobileConnected(context)) {
			resId = R.string.download_yingyu_dialog_content_mobile;
		}
		final ConfirmDialog dialog = new ConfirmDialog(context);
		dialog.setMessage(resId);
		dialog.setOkText(R.string.yes);
		dialog.setCancelText(R.string.no);
		
		// Each button listener gets this view and the dialog, so its handler can act on both.
		dialog.setCancelListener(new ChooseStageCloseListener(this, dialog));
		
		dialog.setOkListener(new ChooseStageDownloadListener(this, dialog));
		
		dialog.show();
		
	}
	
	/**
	 * Same steps as showYingyuDownloadDialog, with the yuwen strings and separate listener classes
	 * for the two buttons.
	 */
	private void showYuwenDownloadDialog() {
		int resId = R.string.download_yuwen_dialog_content;
		if(NetworkUtil.isNetworkConnected(context) && NetworkUtil.isMobileConnected(context)) {
			resId = R.string.download_yuwen_dialog_content_mobile;
		}
		final ConfirmDialog dialog = new ConfirmDialog(context);
		dialog.setMessage(resId);
		dialog.setOkText(R.string.yes);
		dialog.setCancelText(R.string.no);
		dialog.setCancelListener(new ChooseStageDismissListener(this, dialog));
		
		dialog.setOkListener(new ChooseStageYuwenDownloadListener(this, dialog));
		
		dialog.show();
		
	}
	
	
	/**
	 * Replaces any earlier listener; passing null turns off forwarding of the first two items.
	 */
	public void setOnStageClickListener(OnStageClickListener listener) {
		stageListener = listener;
	}

	
	public interface OnStageClickListener{
		public void onStage1Click();
		public void onStage2Click();
	}
	
}
