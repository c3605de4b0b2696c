package com.kk.yingyu100.view;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {

  /**
   * Gets items count
   *
   * @return the count of wheel items
   */
  public int getItemsCount();

  /**
   * Gets a wheel item by index
   *
   * @param index the item index
   * @return the wheel item text or null
   */
  public String getItem(int index);

  /**
   * Gets maximum item length. It is used to determine the wheel width. If
   * some textual item is long enough it will require the wheel to have a bigger
   * width
   *
   * @return the maximum item length
   */
  public int getMaxTextLength();
}
