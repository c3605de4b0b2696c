/*
 * Wraps a Dialog with a message and up to two buttons, in a day or night layout chosen when the
 * object is built. The setters only store text, visibility flags and listeners. show() looks up
 * the views and applies these settings, so the setters must be called before show(). Button taps
 * go to the cancel or ok listener and do not close the dialog, so the caller must call dismiss().
 * Back-key or outside cancels go to dismissListener.
 */
package com.kk.yingyu100.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.yingyu100.R;
import com.kk.yingyu100.utils.UiUtil;

public class ConfirmDialog implements DialogInterface.OnCancelListener,View.OnClickListener{
	private Context context;
	private Dialog dialog;
	private String message;
	private String cancelText;
	private String okText;
	/**
	 * Both default to true and are read only in show().
	 */
	private boolean showCancel = true;
	private boolean showOk = true;
	private View.OnClickListener cancelListener;
	private View.OnClickListener okListener;
	/**
	 * Invoked only when the dialog is cancelled. A plain dismiss() does not reach it.
	 */
	private DialogInterface.OnCancelListener dismissListener;

	private TextView contentView;
	private ImageView splitLine;
	private Button cancelButton;
	private Button okButton;

	public ConfirmDialog(Context context) {
		dialog = new Dialog(context);
		/** 去掉Dialog标题 */
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The day or night layout is chosen by the display mode when the dialog is built; it cannot
		// change later.
		boolean isDayMode = UiUtil.isDayMode(context);
		if(isDayMode){
	        dialog.setContentView(R.layout.dialog_alert);
		}else{
            dialog.setContentView(R.layout.dialog_alert_night);
		}
		this.context = context;
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void setCancelOnOutside(boolean b) {
		dialog.setCanceledOnTouchOutside(b);
	}

	public void setMessage(int resId) {
		// Resolves the string immediately; an unknown id throws Resources.NotFoundException.
		this.message = context.getResources().getString(resId);
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setCancelText(int resId) {
		this.cancelText = context.getResources().getString(resId);
	}

	public void setCancelText(String cancelText) {
		this.cancelText = cancelText;
	}

	public void setOkText(int resId) {
		this.okText = context.getResources().getString(resId);
	}

	public void setOkText(String okText) {
		this.okText = okText;
	}

	public void setShowCancel(boolean showCancel) {
		this.showCancel = showCancel;
	}

	public void setShowOk(boolean showOk) {
		this.showOk = showOk;
	}

	public void setCancelListener(View.OnClickListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	public void setOkListener(View.OnClickListener okListener) {
		this.okListener = okListener;
	}

	public void setDismissListener(
			DialogInterface.OnCancelListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	/**
	 * Views are looked up again on every show, so showing again re-applies the current settings.
	 */
	public void show() {
		contentView = (TextView) dialog.findViewById(R.id.text_content);
		splitLine = (ImageView) dialog.findViewById(R.id.image_split_line);
		cancelButton = (Button) dialog.findViewById(R.id.button_cancel);
		okButton = (Button) dialog.findViewById(R.id.button_ok);

		contentView.setText(message);
		/** 设置分隔线为显示状态 */
		splitLine.setVisibility(View.VISIBLE);
		// The split line stays visible only when both buttons are visible; hiding either button
		// hides it.
		if (showCancel) {
			cancelButton.setText(cancelText);
			cancelButton.setVisibility(View.VISIBLE);
		} else {
			splitLine.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
		}
		if (showOk) {
			okButton.setText(okText);
			okButton.setVisibility(View.VISIBLE);
		} else {
			splitLine.setVisibility(View.GONE);
			okButton.setVisibility(View.GONE);
		}
		// Both buttons get this listener even when hidden.
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		dialog.setOnCancelListener(this);
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (dismissListener != null) {
			dismissListener.onCancel(dialog);
		}
	}

	@Override
	public void onClick(View view) {
		// Buttons are matched by identity. A tap with no listener set has no effect, and the
		// dialog stays open.
		if (view.equals(cancelButton)) {
			if (cancelListener != null) {
				cancelListener.onClick(view);
			}
		} else if (view.equals(okButton)) {
			if (okListener != null) {
				okListener.onClick(view);
			}
		}
	}
}
