/*
 * Wraps an Android Dialog as a progress box with an optional title and a loading message, choosing
 * a day or night layout from UiUtil.isDayMode at construction. The title, message and cancelable
 * flag are stored by the setters and applied in show(), so they must be set before it. A cancel of
 * the dialog is forwarded to an OnLoadingCancelListener, which takes no arguments.
 */
package com.kk.yingyu100.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.kk.yingyu100.R;
import com.kk.yingyu100.utils.UiUtil;

public class LoadingDialog implements DialogInterface.OnCancelListener {
    private Context context;
    private Dialog dialog;
    private TextView contentView, loadingView;
    private String title, message;
    /**
     * Defaults to false, so the dialog cannot be cancelled unless setCancelable(true) is called
     * before show().
     */
    private boolean cancelable;

    OnLoadingCancelListener cancelListener;

    public LoadingDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(UiUtil.isDayMode(context)) {
            dialog.setContentView(R.layout.dialog_loading);
        } else {
            dialog.setContentView(R.layout.dialog_loading_night);
        }
        // Registered once here, so the cancel listener can be set or replaced at any time before a
        // cancel happens.
        dialog.setOnCancelListener(this);
    }

    public void setTitle(int resId) {
        title = context.getResources().getString(resId);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(int resId) {
        message = context.getResources().getString(resId);
    }

    public void setMessage(String msg) {
        message = msg;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void show()
    {
        contentView = (TextView) dialog.findViewById(R.id.text_content);
        loadingView = (TextView) dialog.findViewById(R.id.text_loading);
        contentView.setText(title);
        loadingView.setText(message);
        dialog.setCancelable(cancelable);

        // A null or empty title leaves the text empty and hides the title view, so only the
        // message shows.
        if(TextUtils.isEmpty(contentView.getText().toString())) {
            contentView.setVisibility(View.GONE);
        }

        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setOnCancelListener(OnLoadingCancelListener listener) {
        this.cancelListener = listener;
    }

    /**
     * The Dialog calls this only when it is cancelled, not on dismiss(), so closing through
     * dismiss() never notifies the listener.
     */
    @Override
    public void onCancel(DialogInterface arg0) {
        if(cancelListener != null) {
            cancelListener.onCancelled();
        }
    }

    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        } else {
            return false;
        }
    }

    public interface OnLoadingCancelListener {
        public void onCancelled();
    }

}
