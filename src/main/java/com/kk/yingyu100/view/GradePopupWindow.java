/*
 * Shows a drop-down popup of grade choices and reports the picked grade as an int to
 * GradeSelectedListener. The constructor inflates a day or night layout, registers itself as click
 * listener on seven items and sizes a focusable popup at 90 by 167 dp. showBelow anchors the popup
 * under a view, and a click maps the item to its number and then closes the popup.
 */
package com.kk.yingyu100.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.PopupWindow;

import com.kk.yingyu100.R;
import com.kk.yingyu100.utils.UiUtil;

public class GradePopupWindow implements View.OnClickListener{

    /**
     * Receives 7 through 12 for the single-grade items, or 512 for the grade_512 item.
     */
    public interface GradeSelectedListener {
        void onGradeSelected(int grade);
    }

    private final Context context;
    private final PopupWindow popupWindow;

    private final View grade7Item;
    private final View grade8Item;
    private final View grade9Item;
    private final View grade10Item;
    private final View grade11Item;
    private final View grade12Item;
    private final View grade512Item;

    private GradeSelectedListener gradeListener;
    public GradePopupWindow(Context context) {
        this.context = context;
        View rootView;
        // Layout depends on the display mode: the night variant is used in night mode.
        rootView = View.inflate(context,
                !(UiUtil.isDayMode(context)) ? R.layout.dialog_choose_grade_night
                        : R.layout.dialog_choose_grade, null);
        grade7Item = rootView.findViewById(R.id.grade_7);
        grade8Item = rootView.findViewById(R.id.grade_8);
        grade9Item = rootView.findViewById(R.id.grade_9);
        grade10Item = rootView.findViewById(R.id.grade_10);
        grade11Item = rootView.findViewById(R.id.grade_11);
        grade12Item = rootView.findViewById(R.id.grade_12);
        grade512Item = rootView.findViewById(R.id.grade_512);
        rootView.findViewById(R.id.dialog_choose_grade_root);
        grade7Item.setOnClickListener(this);
        grade8Item.setOnClickListener(this);
        grade9Item.setOnClickListener(this);
        grade10Item.setOnClickListener(this);
        grade11Item.setOnClickListener(this);
        grade12Item.setOnClickListener(this);
        grade512Item.setOnClickListener(this);

        // Sizes in dp are converted to pixels for the current screen; at density 2.0, 90 dp gives
        // 180 px and 167 dp gives 334 px.
        int width = dpToPx(90);
        int height = dpToPx(167);
        // The last argument makes the popup focusable, so it takes input focus while shown.
        popupWindow = new PopupWindow(rootView, width, height, true);
        // Color 0 is fully transparent, so only the inflated layout's own drawing is visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
    }

    private int dpToPx(int dp) {
        // applyDimension returns a float that the cast truncates toward zero; at density 1.5, 167
        // dp is 250.5 and becomes 250.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public void showBelow(View view) {
        try {
            // The offsets move the popup 40 px left and 15 px up from the anchor's bottom-left
            // corner; any Exception thrown while showing is swallowed, so the popup then just does
            // not appear.
            popupWindow.showAsDropDown(view, -40, -15);
        } catch (Exception exception) {
            // ignored
        }
    }

    public void setGradeSelectedListener(GradeSelectedListener gradeListener) {
        this.gradeListener = gradeListener;
    }

    @Override
    public void onClick(View view) {
        // With no listener set, clicks do nothing and the popup stays open; with one set, the
        // popup is dismissed after the check, even for a view matching no item.
        if (gradeListener != null) {
            if (view.equals(grade7Item)) {
                gradeListener.onGradeSelected(7);
            } else if (view.equals(grade8Item)) {
                gradeListener.onGradeSelected(8);
            } else if (view.equals(grade9Item)) {
                gradeListener.onGradeSelected(9);
            } else if (view.equals(grade10Item)) {
                gradeListener.onGradeSelected(10);
            } else if (view.equals(grade11Item)) {
                gradeListener.onGradeSelected(11);
            } else if (view.equals(grade12Item)) {
                gradeListener.onGradeSelected(12);
            } else if (view.equals(grade512Item)) {
                gradeListener.onGradeSelected(512);
            }

            popupWindow.dismiss();
        }
    }
}
