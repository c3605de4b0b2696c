package com.kk.yingyu100.view;

/**
 * Numeric wheel adapter
 */
public class NumericWheelAdapter implements WheelAdapter {

  /**
   * The default max value
   */
  public static final int DEFAULT_MAX_VALUE = 9;

  /**
   * The default min value
   */
  private static final int DEFAULT_MIN_VALUE = 0;

  // values
  private int minValue;
  private int maxValue;

  // format
  private String format;

  /**
   * Default constructor
   */
  public NumericWheelAdapter() {
    this(DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
  }

  /**
   * Constructor
   *
   * @param minValue the wheel min value
   * @param maxValue the wheel max value
   */
  public NumericWheelAdapter(int minValue, int maxValue) {
    this(minValue, maxValue, null);
  }

  /**
   * Constructor
   *
   * @param minValue the wheel min value
   * @param maxValue the wheel max value
   * @param format the format string
   */
  public NumericWheelAdapter(int minValue, int maxValue, String format) {
    this.minValue = minValue;
    this.maxValue = maxValue;
    this.format = format;
  }

  @Override
  public String getItem(int index) {
    // Returns null outside the range, as WheelAdapter allows. Example: min 5, max 9 gives indexes
    // 0 to 4, and index 2 is 7.
    if (index >= 0 && index < getItemsCount()) {
      int value = minValue + index;
      return format != null ? String.format(format, value) : Integer.toString(value);
    }
    return null;
  }

  @Override
  public int getItemsCount() {
    // Both ends are included, so 0..9 gives 10 items. A max below the min gives a count of zero or
    // less.
    return maxValue - minValue + 1;
  }

  @Override
  public int getMaxTextLength() {
    // Counts only the digits of the value farthest from zero and adds one for a minus sign. For
    // -12..5 this gives 3. A format string is ignored here.
    int maxLen = Integer.toString(Math.max(Math.abs(maxValue), Math.abs(minValue)))
        .length();
    if (minValue < 0) {
      maxLen++;
    }
    return maxLen;
  }

}
