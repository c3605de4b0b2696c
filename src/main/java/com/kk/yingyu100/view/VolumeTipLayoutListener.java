/*
 * One-shot layout listener that centres the volume icon in its parent once the icon has been
 * measured.
 */
package com.kk.yingyu100.view;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

class VolumeTipLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  final VolumeTip owner;
  final ImageView iv;
  final ViewGroup parent;

  VolumeTipLayoutListener(VolumeTip $owner, ImageView $iv, ViewGroup vg) {
    owner = $owner;
    iv = $iv;
    parent = vg;
  }

  @Override
  public void onGlobalLayout() {
    ViewTreeObserver obs = iv.getViewTreeObserver();
    // It is removed before centring, because changing the layout params triggers another layout
    // pass.
    obs.removeGlobalOnLayoutListener(this);
    owner.centerView(iv, parent);
  }

}
