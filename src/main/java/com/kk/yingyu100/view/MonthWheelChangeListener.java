/*
 * Resizes the picker's day wheel whenever the month wheel moves. It uses the month's length and,
 * for February, applies the leap-year rule to the year wheel's value.
 */
package com.kk.yingyu100.view;

import java.util.List;

class MonthWheelChangeListener implements BirthdayPickerDialog.WheelChangeListener {
	
	final BirthdayPickerDialog picker;
	final List longMonths;
	final List shortMonths;

	MonthWheelChangeListener(BirthdayPickerDialog picker, List longMonths, List shortMonths) {
		this.picker = picker;
		this.longMonths = longMonths;
		this.shortMonths = shortMonths;
	}

	@Override
	public void onValueChanged(WheelView wheel, int oldValue, int newValue) {
        // The month wheel index is zero-based: item 1 becomes month 2, which is in neither list
        // and so falls to the February branch.
        final int month = newValue + 1;
        if (longMonths.contains(String.valueOf(month))) {
            picker.dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
        } else if (shortMonths.contains(String.valueOf(month))) {
            picker.dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
        } else {
            // The year is rebuilt from the year wheel index plus minYear. For example, item 104
            // gives 2004, which divides by 4 and not by 100, so February gets 29 days.
            if (((picker.yearWheel.getCurrentItem() + BirthdayPickerDialog.minYear) % 4 == 0 && (picker.yearWheel
                .getCurrentItem() + BirthdayPickerDialog.minYear) % 100 != 0)
                    || (picker.yearWheel.getCurrentItem() + BirthdayPickerDialog.minYear) % 400 == 0) {
                picker.dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
            } else {
                picker.dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
            }
        }

	}

}
