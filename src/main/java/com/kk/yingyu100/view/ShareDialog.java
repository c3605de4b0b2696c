/*
 * Builds a share dialog whose buttons either close it, open an invite dialog, or report a share
 * platform to ShareChannelListener. The constructor picks a day or night layout, registers itself
 * on all seven buttons and scales the root view to the screen size. Every click path ends with
 * this dialog dismissed.
 */
package com.kk.yingyu100.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kk.yingyu100.R;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.ShareHelper;
import com.kk.yingyu100.utils.UiUtil;

public class ShareDialog implements View.OnClickListener {

    /**
     * Called with the platform matching the pressed button, before the dialog is dismissed.
     */
    public interface ShareChannelListener {
        public void onChannelSelected(ShareHelper.SharePlatform platform);
    }


    private final Dialog dialog;
    private final View rootView;
    private final TextView closeButton;
    private final TextView weixinButton;
    private final TextView weixinCircleButton;
    private final TextView weiboButton;
    private final TextView qqButton;
    private final TextView qzoneButton;
    private final TextView codeButton;

    private ShareChannelListener channelListener;
    private Context context;


    /**
     * context must be an Activity, because the screen size lookups below cast it and would throw a
     * ClassCastException otherwise.
     */
    public ShareDialog(Context context, int shareType) {

        this.context = context;
        dialog = new Dialog(this.context, R.style.dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The night layout is used in night mode.
        if (UiUtil.isDayMode(context)) {
            dialog.setContentView(R.layout.dialog_share);
        } else {
            dialog.setContentView(R.layout.dialog_share_night);
        }

        rootView = dialog.findViewById(R.id.dialog_share_root);
        closeButton = (TextView) dialog.findViewById(R.id.invite_friends_dialog_close);
        weixinCircleButton = (TextView) dialog.findViewById(R.id.relative_weixin_circle);
        weixinButton = (TextView) dialog.findViewById(R.id.relative_weixin);
        weiboButton = (TextView) dialog.findViewById(R.id.relative_sina_weibo);
        qzoneButton = (TextView) dialog.findViewById(R.id.relative_qzone);
        qqButton = (TextView) dialog.findViewById(R.id.relative_qq);
        codeButton = (TextView) dialog.findViewById(R.id.relative_code);

        closeButton.setOnClickListener(this);
        weixinCircleButton.setOnClickListener(this);
        weixinButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
        qzoneButton.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);

        // The root view's layout params must be FrameLayout params; any other type throws on this
        // cast.
        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        // Width and height scale from a 720 by 1280 design: on a 1080 by 1920 screen, width is 680
        // * 1080 / 720 = 1020 and height is 850 * 1920 / 1280 = 1275, multiplying before dividing
        // so integer division loses little.
        frameLayoutParams.width = 680 * UiUtil.getScreenWidth((Activity) this.context) / 720;
        frameLayoutParams.height = 850 * UiUtil.getScreenHeight((Activity) this.context) / 1280;
        rootView.setLayoutParams(frameLayoutParams);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setShareChannelListener(ShareChannelListener listener) {
        channelListener = listener;
    }

    @Override
    public void onClick(View view) {

        if (view.equals(closeButton)) {
            dismiss();
        } else {
            // platform starts as WEIXIN_CIRCLE, so a click from any view other than the listed
            // buttons reports that value.
            ShareHelper.SharePlatform platform = ShareHelper.SharePlatform.WEIXIN_CIRCLE;
            if (view.equals(weixinCircleButton)) {
                platform = ShareHelper.SharePlatform.WEIXIN_CIRCLE;
            } else if (view.equals(weixinButton)) {
                platform = ShareHelper.SharePlatform.WEIXIN;
            } else if (view.equals(weiboButton)) {
                platform = ShareHelper.SharePlatform.SINA;
            } else if (view.equals(qzoneButton)) {
                platform = ShareHelper.SharePlatform.QZONE;
            } else if (view.equals(qqButton)) {
                platform = ShareHelper.SharePlatform.QQ;
            } else if (view.equals(codeButton)) {
                // The code button opens an InviteDialog, closes this one, logs the
                // mine_share_code_click event and returns without calling the channel listener.
                InviteDialog inviteDialog = new InviteDialog(context);
                inviteDialog.show();
                ShareDialog.this.dismiss();
                Analytics.onEvent(context, "mine_share_code_click");
                return;
            }

            // A null listener is skipped, but the dialog still closes.
            if (channelListener != null) {
                channelListener.onChannelSelected(platform);
            }

            dismiss();
        }
    }
}
