/*
 * Shows a volume icon centred over the activity's content while the music stream volume is below a
 * fifth of its maximum. The constructor adds the icon, invisible, to the first child of the
 * content view. It also registers a one-shot layout listener that centres the icon once it is
 * measured. startTracking registers a VolumeTipProgressListener with the VolumeController, which
 * passes each change to the caller's listener and then shows or hides the icon; stopTracking
 * unregisters it. setShown stores whether the icon may appear when the volume changes.
 */
package com.kk.yingyu100.view;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.kk.yingyu100.R;
import com.kk.yingyu100.utils.UiUtil;

public class VolumeTip {

  private static final float RATIO_THRESHOLD = 0.2f;

  private Activity activity;
  private ImageView imageView;
  protected  VolumeController tracker;
  boolean shown;
  VolumeController.VolumeListener listener;

  public VolumeTip(Context context, VolumeController.VolumeListener listener) {
    // Only an Activity is accepted, because the icon is added to that activity's window content.
    if (context instanceof Activity) {
      activity = ((Activity) context);
    } else {
      throw new IllegalArgumentException("the context is not instanceof Activity");
    }
    this.listener = listener;
    tracker = new VolumeController(activity);
    initView();
  }

  @SuppressWarnings("deprecation")
  private void initView() {
    imageView = new ImageView(activity);
    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    imageView.setImageResource(R.drawable.ic_volumn);
    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                       ViewGroup.LayoutParams.WRAP_CONTENT);

    // Attaches to the first child of android.R.id.content; that child must be a ViewGroup.
    ViewGroup parent =
        (ViewGroup) ((ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
    parent.addView(imageView, lp);
    ViewTreeObserver vto = imageView.getViewTreeObserver();
    vto.addOnGlobalLayoutListener(new VolumeTipLayoutListener(this, imageView, parent));
    // Invisible rather than gone, so the icon is still measured and the layout listener gets real
    // sizes.
    imageView.setVisibility(View.INVISIBLE);
  }

  /**
   * 根据音量比例，判断是否显示提示图标
   */
  public void showIfNeeded(boolean show) {
    if (isRatioBelowThreshold()) {
      showImage(show);

    }
  }

  final void showImage(boolean show) {
    // Only ever makes the icon visible; passing false leaves its current visibility unchanged.
    if (show) {
      imageView.setVisibility(View.VISIBLE);
    }
  }

  final void centerView(ImageView imageView, ViewGroup parent) {
    int w = imageView.getMeasuredWidth();
    int h = imageView.getMeasuredHeight();
    // A LinearLayout needs margins worked out from the screen size. A 100x100 icon on a 1080x1920
    // screen gets left 490 and top 910.
    int left = (UiUtil.getScreenWidth(activity) - w) / 2;
    int top = (UiUtil.getScreenHeight(activity) - h) / 2;
    if (parent instanceof LinearLayout) {
      LinearLayout.LayoutParams rp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
      rp.leftMargin = left;
      rp.topMargin = top;
      imageView.setLayoutParams(rp);
    } else if (parent instanceof RelativeLayout) {
      RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
      rp.addRule(RelativeLayout.CENTER_IN_PARENT, Gravity.CENTER);
      imageView.setLayoutParams(rp);
    } else if (parent instanceof FrameLayout) {
      FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams) imageView.getLayoutParams();
      fp.gravity = Gravity.CENTER;
      imageView.setLayoutParams(fp);
    }
  }

  /**
   * 隐藏提示图标
   */
  public void hide() {
    if (imageView != null) {
      imageView.setVisibility(View.GONE);
    }
  }

  /**
   * 当前系统音量比例是否低于阈值,小于 1/5 的时候会显示
   */
  final boolean isRatioBelowThreshold() {
    int volume = tracker.getVolume(AudioManager.STREAM_MUSIC);
    int maxVolume = tracker.getMaxVolume(AudioManager.STREAM_MUSIC);
    // Volume 2 of maximum 15 gives a ratio of about 0.13, which is below the threshold. Volume 3
    // gives exactly 0.2, which is not.
    float ratio = 1.0f * volume / maxVolume;
    return ratio < RATIO_THRESHOLD;
  }

  public void setShown(boolean show) {
    this.shown = show;
  }

  public void startTracking() {
    tracker.register(new VolumeTipProgressListener(this));
  }

  public void stopTracking() {
    tracker.unregister();
  }
}
