/*
 * Shows a titleless dialog with year, month and day wheels for picking a birth date, and reports
 * the pick as text. The constructor picks a day or night layout. show looks up the buttons and
 * wheels, wires the click and cancel handling, then calls setDate to fill the wheels. setDate
 * attaches the year and month change listeners, which resize the day wheel to the selected month's
 * length. On OK the confirm listener receives the wheels' current values as a date string; the
 * cancel button and dialog cancel each go to their own listener.
 */
package com.kk.yingyu100.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.kk.yingyu100.R;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.UiUtil;

import java.util.Arrays;
import java.util.List;

/**
 * 
 * 描述：生日选择界面
 */

public class BirthdayPickerDialog implements
        DialogInterface.OnCancelListener, View.OnClickListener {

    /**
     * These wheels are package-visible because YearWheelChangeListener and
     * MonthWheelChangeListener read them and swap the day wheel's adapter. They stay null until
     * show runs.
     */
    WheelView yearWheel;
    WheelView monthWheel;
    WheelView dayWheel;
    private Dialog dialog;
    private int mode; // 0、1为选择日期，2为只选择年份
    private Button cancelButton;

    private Button okButton;

    /**
     * This listener receives the dialog's cancel event, such as a back press, through onCancel. It
     * is separate from the cancel button's click listener.
     */
    private DialogInterface.OnCancelListener onDismissListener;

    private Context context;

    /**
     * Package-visible so the change listeners can turn a year wheel index back into a year.
     */
    static int minYear = 1900; // 最小年份
    private static int maxYear = 2014; // 最大年份

    private OnConfirmListener onConfirmListener;

    private View.OnClickListener onCancelClickListener;

    public void setOnCancelClickListener(
            final View.OnClickListener onCancelClickListener) {
        this.onCancelClickListener = onCancelClickListener;
    }

    public void setOnConfirmListener(final OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public void setOnDismissListener(
            final DialogInterface.OnCancelListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    /**
     * 
     * 描述：日期选择对话框的构造方法
     * 
     * @param context
     *            上下文
     */
    public BirthdayPickerDialog(final Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (UiUtil.isDayMode(context)) {
        	dialog.setContentView(R.layout.dialog_birth);
        }
        else {
        	dialog.setContentView(R.layout.dialog_birth_night);
        }
        this.context = context;
        // Mode is fixed at 1 here. setDate and getDateString both branch on it, so the wheels'
        // setup and the returned string format follow the same value.
        this.mode = 1;
    }

    /**
     * 
     * 描述：界面展示
     * 
     * @param year
     *            输入的年
     * @param month
     *            输入的月
     * @param day
     *            输入的日
     */
    public void show(final int year, final int month, final int day) {
        // The buttons and wheels are only found here, so setDate must not run before show, or it
        // reaches null wheels.
        cancelButton = (Button) dialog.findViewById(R.id.button_cancel);
        okButton = (Button) dialog.findViewById(R.id.button_ok);

        yearWheel = (WheelView) dialog.findViewById(R.id.birth_dialog_year);
        monthWheel = (WheelView) dialog.findViewById(R.id.birth_dialog_month);
        dayWheel = (WheelView) dialog.findViewById(R.id.birth_dialog_day);

        cancelButton.setOnClickListener(BirthdayPickerDialog.this);
        okButton.setOnClickListener(BirthdayPickerDialog.this);
        dialog.setOnCancelListener(BirthdayPickerDialog.this);

        // Hour and minute are passed as 0 and are not used by setDate.
        setDate(year, month, day, 0, 0); // 初始化年月日

        dialog.show();

    }

    /**
     * 
     * 描述：初始化时间
     * 
     * @param year
     *            输入的年
     * @param month
     *            输入的月
     * @param day
     *            输入的日
     * @param hour
     *            输入的时
     * @param minute
     *            输入的分
     */
    public void setDate(final int year, final int month, final int day,
            final int hour, final int minute) {
        // Month numbers are kept as strings and matched with String.valueOf, so a one-based month
        // such as 4 is looked up as "4". February is in neither list and takes the leap-year
        // branch.
        final String[] longMon = { "1", "3", "5", "7", "8", "10", "12" };
        final String[] shortMon = { "4", "6", "9", "11" };
        final List<String> longList = Arrays.asList(longMon);
        List<String> shortList = Arrays.asList(shortMon);

        // A new pair of listeners is built and added on each setDate call.
        final YearWheelChangeListener listener = new YearWheelChangeListener(this, longList, shortList);

        final MonthWheelChangeListener listener2 = new MonthWheelChangeListener(this, longList, shortList);

        if (mode == 2) {

            dayWheel.setVisibility(View.GONE);
            monthWheel.setVisibility(View.GONE);

            yearWheel.setAdapter(new NumericWheelAdapter(minYear, maxYear));
            yearWheel.setCyclic(true);
            yearWheel.setLabel("年");
            // The year wheel is indexed from minYear, so year 2000 selects item 100.
            yearWheel.setCurrentItem(year - minYear);

        } else if (mode == 0) {
            yearWheel.setAdapter(new NumericWheelAdapter(minYear, maxYear));
            yearWheel.setCyclic(true);
            yearWheel.setLabel("年");
            yearWheel.setCurrentItem(year - minYear);

            monthWheel.setAdapter(new NumericWheelAdapter(1, 12));
            monthWheel.setCyclic(true);
            monthWheel.setLabel("月");
            // The month argument is zero-based: 0 selects item 0, which the 1 to 12 adapter shows
            // as January.
            monthWheel.setCurrentItem(month);

            dayWheel.setCyclic(true);
            if (longList.contains(String.valueOf(month + 1))) {
                dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
            } else if (shortList.contains(String.valueOf(month + 1))) {
                dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
            } else {
                // Gregorian leap rule: 2000 divides by 400 and gets 29 days; 1900 divides by 100
                // but not 400 and gets 28.
                if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
                } else {
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
                }
            }

            dayWheel.setLabel("日");
            // The day is one-based, so day 15 selects item 14.
            dayWheel.setCurrentItem(day - 1);

            yearWheel.addChangingListener(listener);
            monthWheel.addChangingListener(listener2);

        } else if (mode == 1) {
            yearWheel.setAdapter(new NumericWheelAdapter(minYear, maxYear));
            yearWheel.setCyclic(true);
            yearWheel.setLabel("年");
            yearWheel.setCurrentItem(year - minYear);

            monthWheel.setAdapter(new NumericWheelAdapter(1, 12));
            monthWheel.setCyclic(true);
            monthWheel.setLabel("月");
            monthWheel.setCurrentItem(month);

            dayWheel.setCyclic(true);
            if (longList.contains(String.valueOf(month + 1))) {
                dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
            } else if (shortList.contains(String.valueOf(month + 1))) {
                dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
            } else {
                if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
                } else {
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
                }
            }
            dayWheel.setLabel("日");
            dayWheel.setCurrentItem(day - 1);

            yearWheel.addChangingListener(listener);
            monthWheel.addChangingListener(listener2);
        }

        // 根据模式按屏幕尺寸设置滚轮的项高度
        int wheelV = 0;
        if (mode == 0) {
            // Item height is a share of the screen height, with the division done first. For
            // example, 1920 / 100 = 19, times 3 gives 57 in mode 1. The cast requires the context
            // passed to the constructor to be an Activity.
            wheelV = (UiUtil.getScreenHeight((Activity) context) / 100) * 2;
        } else if (mode == 1) {
            wheelV = (UiUtil.getScreenHeight((Activity) context) / 100) * 3;
        } else if (mode == 2) {
            wheelV = (UiUtil.getScreenHeight((Activity) context) / 100) * 4;
        }
        dayWheel.itemHeight = wheelV;
        monthWheel.itemHeight = wheelV;
        yearWheel.itemHeight = wheelV;

    }

    /**
     * The string is built from wheel indices: year item 100, month item 0 and day item 14 give
     * "2000-1-15", with no zero padding. Mode 0 adds a trailing space, and mode 2 returns the year
     * alone.
     */
    private String getDateString() { // 获取当前日期数据
        final StringBuffer sb = new StringBuffer();

        if (mode == 1) {

            sb.append(yearWheel.getCurrentItem() + minYear).append("-")
                    .append(monthWheel.getCurrentItem() + 1).append("-")
                    .append(dayWheel.getCurrentItem() + 1);

        } else if (mode == 0) {
            sb.append(yearWheel.getCurrentItem() + minYear).append("-")
                    .append(monthWheel.getCurrentItem() + 1).append("-")
                    .append(dayWheel.getCurrentItem() + 1).append(" ");
        } else if (mode == 2) {
            sb.append(yearWheel.getCurrentItem() + minYear);

        }
        return sb.toString();
    }

    /**
     * 
     * 描述：界面取消
     */
    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        // The cancel event is forwarded only when a listener was set; otherwise it is dropped.
        if (null != onDismissListener) {
            onDismissListener.onCancel(dialogInterface);
        }
    }

    @Override
    public void onClick(final View v) {
        // Dispatch compares the clicked view with the two buttons stored by show. Clicks on other
        // views are ignored.
        if (v.equals(cancelButton)) {
            if (onCancelClickListener != null) {
                onCancelClickListener.onClick(v);
            }
        } else if (v.equals(okButton)) {
            if (onConfirmListener != null) {
                onConfirmListener.onConfirm(v, getDateString());
            }
        }
    }

    /**
     * Receives the OK button and the date text built by getDateString.
     */
    public interface OnConfirmListener {
        public void onConfirm(View view, String lastBirthdayStr);
    }

    public static interface WheelScrollListener {

        public void onScrollStart(WheelView wheel);

        public void onScrollEnd(WheelView wheel);
    }

    /**
     * Called with the wheel's old and new item indices, not the displayed values.
     */
    public static interface WheelChangeListener {

        public void onValueChanged(WheelView wheel, int oldValue, int newValue);
    }

}
