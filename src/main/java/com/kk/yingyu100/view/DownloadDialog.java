/*
 * Wraps a Dialog with online, offline and cancel buttons, plus content and prompt text. The
 * constructor picks the layout and finds the buttons once, so hideOnlineButton works before or
 * after show. The setters store listeners and string resource ids, and show() applies only the ids
 * above zero; otherwise the layout's own text stays. Button taps are forwarded to their listeners.
 * Cancelling reaches dismissListener through onCancel.
 */
package com.kk.yingyu100.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.kk.yingyu100.R;
import com.kk.yingyu100.utils.UiUtil;

/**
 * Dialog offering online and offline choices plus cancel, with a day or night layout chosen by the
 * display mode.
 */
public class DownloadDialog implements DialogInterface.OnCancelListener,View.OnClickListener{
	private final Dialog dialog;
	private View.OnClickListener onlineListener;
	private View.OnClickListener offlineListener;
	private View.OnClickListener cancelListener;
	private DialogInterface.OnCancelListener dismissListener;
	
	private final Button cancelButton;
	private final Button outlineButton;
	private final Button onlineButton;
	
	//显示内容
	private int contentTextRes;
	/**
	 * A value of 0 means unset; show() then keeps the layout's default text.
	 */
	private int promptTextRes;
	private int outlineTextRes;
	
	public DownloadDialog(Context context){
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(UiUtil.isDayMode(context)){
		    dialog.setContentView(R.layout.dialog_alert_download);
		}else{
            dialog.setContentView(R.layout.dialog_alert_download_night);
		}
		cancelButton = (Button) dialog.findViewById(R.id.button_cancel);
        outlineButton = (Button) dialog.findViewById(R.id.button_out_line);
        onlineButton = (Button) dialog.findViewById(R.id.button_on_line);
	}
	
	public boolean isShowing(){
		return dialog.isShowing();
	}
	
	public void setCancelListener(View.OnClickListener cancelListener){
		this.cancelListener = cancelListener;
	}
	
	public void setOnlineListener(View.OnClickListener onlineListener){
		this.onlineListener = onlineListener;
	}
	
	public void setOfflineListener(View.OnClickListener offlineListener){
		this.offlineListener = offlineListener;
	}
	
	public void setDismissListener(DialogInterface.OnCancelListener dismissListener){
		this.dismissListener = dismissListener;
	}
	
	public void setContentText(int resId){
		this.contentTextRes = resId;
	}
	
	public void setPromptText(int resId){
	    this.promptTextRes = resId;
	}
	
	public void setOutlineText(int resId){
		this.outlineTextRes = resId;
	}
	
	/**
	 * Setting both means false also blocks the back key from cancelling.
	 */
	public void setCancelOnOutside(boolean b){
		dialog.setCanceledOnTouchOutside(b);
		dialog.setCancelable(b);
	}
	
	public void show(){
		TextView contentView = (TextView) dialog.findViewById(R.id.text_content);
		TextView promptView = (TextView) dialog.findViewById(R.id.text_content_prompt);
		
		cancelButton.setOnClickListener(this);
		onlineButton.setOnClickListener(this);
		outlineButton.setOnClickListener(this);
		
		// Only positive ids are applied, so a zero id keeps the default text.
		if(outlineTextRes>0){
		    outlineButton.setText(outlineTextRes);
		}
		if(contentTextRes>0){
		    contentView.setText(contentTextRes);
		}
		if(promptTextRes>0){
            promptView.setText(promptTextRes);
        }
		dialog.setOnCancelListener(this);
		try{
		    // Any exception from dialog.show() is discarded, and the dialog simply stays hidden.
		    dialog.show();
		}catch (Exception e) {
		}
	}
	
	public void dismiss(){
		dialog.dismiss();
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		if(dismissListener != null ){
			dismissListener.onCancel(dialog);
		}
	}
	
	public void hideOnlineButton(){
	    onlineButton.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if(v.equals(cancelButton)){
			// A set cancel listener replaces the default cancel, so the dialog stays open unless
			// that listener closes it.
			if(cancelListener!= null){
				cancelListener.onClick(v);
			}else{
				// Without a click listener the button cancels, so the cancel listener answers it.
				dialog.cancel();
			}
		}else if(v.equals(onlineButton)){
			// Online and offline taps never close the dialog themselves.
			if(onlineListener != null){
				onlineListener.onClick(v);
			}
		}else if(v.equals(outlineButton)){
			if(offlineListener !=null){
				offlineListener.onClick(v);
			}
		}
	}
	
}
