/*
 * Resizes the picker's day wheel whenever the year wheel moves. The month wheel's current month
 * decides 31 or 30 days; February gets 29 or 28 depending on whether the new year is a leap year.
 */
package com.kk.yingyu100.view;

import java.util.List;

class YearWheelChangeListener implements BirthdayPickerDialog.WheelChangeListener {
	
	final BirthdayPickerDialog picker;
	final List longMonths;
	final List shortMonths;

	YearWheelChangeListener(BirthdayPickerDialog picker, List longMonths, List shortMonths) {
		this.picker = picker;
		this.longMonths = longMonths;
		this.shortMonths = shortMonths;
	}

	@Override
	public void onValueChanged(WheelView wheel, int oldValue, int newValue) {
        // newValue is the year wheel index. Item 100 plus minYear 1900 gives 2000, which divides
        // by 400 and so gives February 29 days.
        final int year = newValue + BirthdayPickerDialog.minYear;
        
        // The month wheel index is zero-based, so item 0 is checked as "1" and gets 31 days,
        // whatever the year.
        if (longMonths.contains(String.valueOf(picker.monthWheel.getCurrentItem() + 1))) {
            picker.dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
        } else if (shortMonths.contains(String.valueOf(picker.monthWheel.getCurrentItem() + 1))) {
            picker.dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
        } else {
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                picker.dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
            } else {
                picker.dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
            }
        }
	}

}
