/*
 * A RelativeLayout whose children may declare percent-based sizes and margins, which are handled
 * through a PercentLayoutHelper bound to this layout. On each measure pass the helper first
 * adjusts the children's layout params from the parent's measure specs. The layout then measures
 * normally, and measures a second time when the helper reports this is needed. After layout the
 * helper restores the params, so the next measure starts from the declared values. The nested
 * LayoutParams carries each child's percent info, read from XML attributes.
 */
package com.kk.yingyu100.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class PercentRelativeLayout extends RelativeLayout {

    private final PercentLayoutHelper percentHelper = new PercentLayoutHelper(this);

    public PercentRelativeLayout(Context context) {
        super(context);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // This must run before super.onMeasure, so that RelativeLayout measures the children with
        // the adjusted params.
        percentHelper.adjustChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A true result triggers a second full measure with the same specs.
        if (percentHelper.handleMeasuredStateTooSmall()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right,
                            final int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // This runs after super.onLayout, once the children are placed, so the adjusted values do
        // not stay in the params for later passes.
        percentHelper.restoreOriginalParams();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Returning the nested type gives children inflated from XML their percent info.
        return new PercentRelativeLayout.LayoutParams(getContext(), attrs);
    }

    protected LayoutParams createDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Per-child layout information carrying percent-based sizes and margins.
     */
    public static class LayoutParams extends RelativeLayout.LayoutParams implements
            PercentLayoutHelper.PercentLayoutHolder {
        private PercentLayoutHelper.PercentLayoutInfo percentInfo;


        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            percentInfo = PercentLayoutHelper.createPercentLayoutInfo(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }


        public LayoutParams(android.view.ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        @Override
        public PercentLayoutHelper.PercentLayoutInfo getPercentInfo() {
            // Params built in code have no attributes to read, so an empty info object is created
            // on the first request and reused after that.
            if (percentInfo == null) {
                percentInfo = new PercentLayoutHelper.PercentLayoutInfo();
            }
            return percentInfo;
        }

        @Override
        protected void setBaseAttributes(TypedArray a,
                                         int widthAttr, int heightAttr) {
            // The helper decides how width and height are read here; super.setBaseAttributes is
            // not called.
            PercentLayoutHelper.fillLayoutParams(this, a, widthAttr, heightAttr);
        }
    }

}
