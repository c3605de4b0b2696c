package com.kk.yingyu100.view;

/**
 * The reader's play actions (continuous, single, follow reading) and the translation toggle.
 */
public interface ActionCallback {
   public void onLianduClick();
   public void onStop();
   public void onGenduClick();
   public void onChineseToggleClick();
   public void onDianduClick();
}
