/*
 * Lets a layout size its children by fractions of its own inner size. createPercentLayoutInfo
 * reads a child's percent attributes into a PercentLayoutInfo, which the child's params expose
 * through PercentLayoutHolder. The host calls adjustChildren before measuring, which saves the
 * declared size and margins and writes the computed pixels; it may call
 * handleMeasuredStateTooSmall after measuring, and calls restoreOriginalParams after layout. That
 * restore must come before the next adjustChildren, because apply saves whatever the params hold
 * at that moment, so a second apply would save computed values as the declared ones.
 */
package com.kk.yingyu100.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.kk.yingyu100.R;

/**
 * Percent sizes for the children of the Percent*Layouts: before measuring, each child's width,
 * height and margins given as a fraction of the parent (layout_widthPercent, ...) are written into
 * its params; after layout the declared values are put back.
 */
public class PercentLayoutHelper {

    /**
     * Implemented by the host's layout params; a null info is skipped by every method below.
     */
    public interface PercentLayoutHolder {
        PercentLayoutInfo getPercentInfo();
    }

    public static class PercentLayoutInfo {
        /**
         * A negative value means the attribute was not given, and the declared value is left
         * alone.
         */
        public float widthPercent = -1f;
        public float heightPercent = -1f;
        public float leftMarginPercent = -1f;
        public float topMarginPercent = -1f;
        public float rightMarginPercent = -1f;
        public float bottomMarginPercent = -1f;
        public float startMarginPercent = -1f;
        public float endMarginPercent = -1f;
        public float aspectRatio = -1f;
        /** The declared size and margins, put back by restoreOriginalParams. */
        final ViewGroup.MarginLayoutParams preserved = new ViewGroup.MarginLayoutParams(0, 0);
        /**
         * Set by apply and cleared by restore, so restore changes nothing unless apply ran after
         * the last restore.
         */
        boolean adjusted;

        void apply(ViewGroup.LayoutParams params, int widthHint, int heightHint) {
            preserved.width = params.width;
            preserved.height = params.height;
            if (widthPercent >= 0) {
                // For example, a hint of 700 and 0.5 give 350.
                params.width = Math.round(widthHint * widthPercent);
            }
            if (heightPercent >= 0) {
                params.height = Math.round(heightHint * heightPercent);
            }
            // The aspect ratio fills in the side without a percent: width 350 and ratio 1.5 give
            // height round(350 / 1.5) = 233. With neither percent, the declared height gives width
            // = height x ratio, and the height is then recomputed from that width.
            if (aspectRatio >= 0) {
                if (widthPercent < 0) {
                    params.width = Math.round(params.height * aspectRatio);
                }
                if (heightPercent < 0) {
                    params.height = Math.round(params.width / aspectRatio);
                }
            }
            // Margins are saved before any is overwritten so restore can put back the declared
            // ones. Left, right, start and end use the width hint; top and bottom use the height
            // hint.
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) params;
                preserved.leftMargin = m.leftMargin;
                preserved.topMargin = m.topMargin;
                preserved.rightMargin = m.rightMargin;
                preserved.bottomMargin = m.bottomMargin;
                preserved.setMarginStart(m.getMarginStart());
                preserved.setMarginEnd(m.getMarginEnd());
                if (leftMarginPercent >= 0) m.leftMargin = Math.round(widthHint * leftMarginPercent);
                if (topMarginPercent >= 0) m.topMargin = Math.round(heightHint * topMarginPercent);
                if (rightMarginPercent >= 0) m.rightMargin = Math.round(widthHint * rightMarginPercent);
                if (bottomMarginPercent >= 0) m.bottomMargin = Math.round(heightHint * bottomMarginPercent);
                if (startMarginPercent >= 0) m.setMarginStart(Math.round(widthHint * startMarginPercent));
                if (endMarginPercent >= 0) m.setMarginEnd(Math.round(widthHint * endMarginPercent));
            }
            adjusted = true;
        }

        void restore(ViewGroup.LayoutParams params) {
            // Without this guard, the zeros in a fresh preserved would overwrite the child's
            // declared size.
            if (!adjusted) {
                return;
            }
            params.width = preserved.width;
            params.height = preserved.height;
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) params;
                m.leftMargin = preserved.leftMargin;
                m.topMargin = preserved.topMargin;
                m.rightMargin = preserved.rightMargin;
                m.bottomMargin = preserved.bottomMargin;
                m.setMarginStart(preserved.getMarginStart());
                m.setMarginEnd(preserved.getMarginEnd());
            }
            adjusted = false;
        }
    }

    private final ViewGroup host;

    public PercentLayoutHelper(ViewGroup host) {
        this.host = host;
    }

    /** Reads the base size; a missing layout_width/layout_height counts as 0 (set by a percent). */
    public static void fillLayoutParams(ViewGroup.LayoutParams params, TypedArray a, int widthAttr, int heightAttr) {
        // getLayoutDimension also returns the negative match_parent and wrap_content constants
        // when those are given.
        params.width = a.getLayoutDimension(widthAttr, 0);
        params.height = a.getLayoutDimension(heightAttr, 0);
    }

    /** The percent attributes of a child, or null when it has none. */
    public static PercentLayoutInfo createPercentLayoutInfo(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PercentLayout_Layout);
        PercentLayoutInfo info = new PercentLayoutInfo();
        // With base and pbase both 1, "50%" and "50%p" both read as 0.5, and a missing attribute
        // yields the default.
        info.widthPercent = a.getFraction(R.styleable.PercentLayout_Layout_layout_widthPercent, 1, 1, -1f);
        info.heightPercent = a.getFraction(R.styleable.PercentLayout_Layout_layout_heightPercent, 1, 1, -1f);
        // The general margin percent is the default for each side, so a side-specific attribute
        // overrides it.
        float margin = a.getFraction(R.styleable.PercentLayout_Layout_layout_marginPercent, 1, 1, -1f);
        info.leftMarginPercent = a.getFraction(R.styleable.PercentLayout_Layout_layout_marginLeftPercent, 1, 1, margin);
        info.topMarginPercent = a.getFraction(R.styleable.PercentLayout_Layout_layout_marginTopPercent, 1, 1, margin);
        info.rightMarginPercent = a.getFraction(R.styleable.PercentLayout_Layout_layout_marginRightPercent, 1, 1, margin);
        info.bottomMarginPercent = a.getFraction(R.styleable.PercentLayout_Layout_layout_marginBottomPercent, 1, 1, margin);
        info.startMarginPercent = a.getFraction(R.styleable.PercentLayout_Layout_layout_marginStartPercent, 1, 1, margin);
        info.endMarginPercent = a.getFraction(R.styleable.PercentLayout_Layout_layout_marginEndPercent, 1, 1, margin);
        // Also read as a fraction, so "150%" gives a width-to-height ratio of 1.5.
        info.aspectRatio = a.getFraction(R.styleable.PercentLayout_Layout_layout_aspectRatio, 1, 1, -1f);
        // Any attribute of the set that is present, whatever its value, makes the info non-null.
        boolean any = a.getIndexCount() > 0;
        a.recycle();
        return any ? info : null;
    }

    public void adjustChildren(int widthMeasureSpec, int heightMeasureSpec) {
        // The hints are the spec size minus padding, whatever the spec's mode: a 720 spec with 10
        // padding on each side gives 700.
        int widthHint = View.MeasureSpec.getSize(widthMeasureSpec) - host.getPaddingLeft() - host.getPaddingRight();
        int heightHint = View.MeasureSpec.getSize(heightMeasureSpec) - host.getPaddingTop() - host.getPaddingBottom();
        for (int i = 0; i < host.getChildCount(); i++) {
            ViewGroup.LayoutParams params = host.getChildAt(i).getLayoutParams();
            if (params instanceof PercentLayoutHolder) {
                PercentLayoutInfo info = ((PercentLayoutHolder) params).getPercentInfo();
                if (info != null) {
                    info.apply(params, widthHint, heightHint);
                }
            }
        }
    }

    public void restoreOriginalParams() {
        for (int i = 0; i < host.getChildCount(); i++) {
            ViewGroup.LayoutParams params = host.getChildAt(i).getLayoutParams();
            if (params instanceof PercentLayoutHolder) {
                PercentLayoutInfo info = ((PercentLayoutHolder) params).getPercentInfo();
                if (info != null) {
                    info.restore(params);
                }
            }
        }
    }

    /** A wrap_content child whose percent size was too small for its content gets wrap_content back. */
    public boolean handleMeasuredStateTooSmall() {
        boolean remeasure = false;
        for (int i = 0; i < host.getChildCount(); i++) {
            View child = host.getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (!(params instanceof PercentLayoutHolder)) {
                continue;
            }
            PercentLayoutInfo info = ((PercentLayoutHolder) params).getPercentInfo();
            if (info == null) {
                continue;
            }
            // preserved still holds the declared size from apply. So only a child declared
            // wrap_content that also has a percent, and whose measure set the too-small bit, is
            // changed.
            if (info.widthPercent >= 0 && info.preserved.width == ViewGroup.LayoutParams.WRAP_CONTENT
                    && (child.getMeasuredWidthAndState() & View.MEASURED_STATE_TOO_SMALL) != 0) {
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                remeasure = true;
            }
            if (info.heightPercent >= 0 && info.preserved.height == ViewGroup.LayoutParams.WRAP_CONTENT
                    && (child.getMeasuredHeightAndState() & View.MEASURED_STATE_TOO_SMALL) != 0) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                remeasure = true;
            }
        }
        // True tells the host to measure again with the relaxed params.
        return remeasure;
    }
}
