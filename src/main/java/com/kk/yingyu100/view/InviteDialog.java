/*
 * Shows a share-code dialog sized from the screen dimensions, with a close button that dismisses
 * it.
 */
package com.kk.yingyu100.view;

import com.kk.yingyu100.utils.UiUtil;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kk.yingyu100.R;
import com.kk.yingyu100.utils.AppUtils;

public class InviteDialog implements View.OnClickListener {

  private final Dialog dialog;
  private final Context context;
  private final View root;
  private final TextView closeButton;

  public InviteDialog(Context context_) {
    context = context_;
    dialog = new Dialog(context, R.style.dialog);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.dialog_share_code);

    root = dialog.findViewById(R.id.dialog_share_root);
    closeButton = (TextView) dialog.findViewById(R.id.invite_friends_dialog_close);
    closeButton.setOnClickListener(this);

    // Sizes the root against a 720x1280 reference. On a 1080x1920 screen it becomes 1080*680/720 =
    // 1020 wide and 1920*850/1280 = 1275 high.
    int height = 850;
    int width = 680;
    // These casts require the root's parent to supply FrameLayout params and the constructor's
    // context to be an Activity.
    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) root.getLayoutParams();
    lp.width = UiUtil.getScreenWidth((Activity) context) * width / 720;
    lp.height = UiUtil.getScreenHeight((Activity) context) * height / 1280;
    root.setLayoutParams(lp);

  }

  public void show() {
    try {
      dialog.show();
    } catch (Exception e) {

    }
  }

  public void dismiss() {
    dialog.dismiss();
  }

  @Override
  public void onClick(View v) {
    if (v.equals(closeButton)) {
      dismiss();
    }
  }

}
