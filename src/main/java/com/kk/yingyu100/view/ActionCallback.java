package com.kk.yingyu100.view;

/**
 * Lifecycle hooks. The "2" suffixes keep them from clashing with Activity methods of the same
 * name.
 */
public interface ActionCallback {
   public void onStart2();
   public void onStop();
   public void onPause2();
   public void onResume2();
}
