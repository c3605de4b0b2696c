/*
 * Wraps an Android Dialog built from the dialog_alert layout as a one- or two-button alert. The
 * setters only store the title, button texts and visibility flags, and show() copies them into the
 * views, so these take effect only if set before show(); setCancelable is the exception and goes
 * straight to the Dialog. Button clicks and dialog cancels come back to this object. It forwards
 * them to the registered listeners, which are read when the event arrives, or, for a button with
 * no listener, dismisses the dialog.
 */
package com.kk.yingyu100.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.yingyu100.R;

public class AlertDialog implements OnCancelListener, OnClickListener {
    private Context context;
    private Dialog dialog;
    private TextView contentView;
    private ImageView splitLine;
    private Button cancelButton, okButton;
    private String title, cancelText, okText;

    private boolean showCancel = true;
    private boolean showOk = true;

    private OnCancelListener cancelListener;
    private OnClickListener cancelClickListener;
    private OnClickListener okClickListener;

    /**
     * The layout is attached here, but its views are looked up only in show().
     */
    public AlertDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alert);
        this.context = context;
    }

    /**
     * The string is resolved at once and later shown in the content text view, since the window
     * title is turned off by FEATURE_NO_TITLE.
     */
    public void setTitle(int resId) {
        title = context.getResources().getString(resId);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCancelText(int resId) {
        cancelText = context.getResources().getString(resId);
    }

    public void setCancelText(String cancel) {
        cancelText = cancel;
    }

    public void setOkText(int resId) {
        okText = context.getResources().getString(resId);
    }

    public void setOkText(String ok) {
        okText = ok;
    }

    public void setShowCancel(boolean isShow) {
        showCancel = isShow;
    }

    public void setShowOk(boolean isShow) {
        showOk = isShow;
    }

    public void setCancelable(boolean isCancel) {
        dialog.setCancelable(isCancel);
    }

    public void setOnCancelClickListener(OnClickListener listener) {
        cancelClickListener = listener;
    }

    public void setOnOkClickListener(OnClickListener listener) {
        okClickListener = listener;
    }

    public void setOnCancelListener(OnCancelListener listener) {
        cancelListener = listener;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * Views are looked up again on every call, so a repeated show() reflects the latest settings.
     */
    public void show() {
        contentView = (TextView) dialog.findViewById(R.id.text_content);
        splitLine = (ImageView) dialog.findViewById(R.id.image_split_line);
        cancelButton = (Button) dialog.findViewById(R.id.button_cancel);
        okButton = (Button) dialog.findViewById(R.id.button_ok);
        contentView.setText(title);
        // The split line is reset to visible each time and hidden when either button is hidden, so
        // it appears only when both buttons do.
        splitLine.setVisibility(View.VISIBLE);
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
        // Clicks and cancels land on this object rather than on the caller's listeners, which lets
        // it fall back to dismiss().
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
        // Reached when the Dialog is cancelled, e.g. by the back key while cancelable; the dialog
        // is already closing, so with no listener nothing more happens.
        if(cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onClick(View v) {
        // A custom listener replaces the default dismiss, so it must call dismiss() itself if the
        // dialog should close.
        if (v.equals(cancelButton)) {
            if(cancelClickListener != null) {
                cancelClickListener.onClick(v);
            } else {
                dismiss();
            }
        } else if(v.equals(okButton)) {
            if (okClickListener != null) {
                okClickListener.onClick(v);
            } else {
                dismiss();
            }
        }
    }

}
