/*
 * An ImageView that shows a loading animation. It pads itself by 5 dp on every side and sets its
 * background and image from resources. It measures itself as the image's intrinsic size plus that
 * padding, and it starts the image when attached to a window if the image is an AnimationDrawable.
 */
package com.kk.yingyu100.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.kk.yingyu100.R;

public class AudioLoadingProcess extends ImageView {
    private static final int PADDING_DP = 5;
    public AudioLoadingProcess(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The dp value is scaled by screen density and truncated, so 5 dp at density 2.0 gives 10
        // px.
        int padding = dpToPx(PADDING_DP);
        setPadding(padding, padding, padding, padding);
        setBackgroundResource(R.drawable.shape_audio_loading_bg);
        setImageResource(R.drawable.loading_progress_big);
    }

    public AudioLoadingProcess(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioLoadingProcess(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        // This relies on the four equal paddings set in the constructor and ignores the parent's
        // measure specs. For example, a 40 by 40 px image with 10 px padding measures 60 by 60 px.
        setMeasuredDimension(intrinsicWidth + getPaddingLeft() * 2, intrinsicHeight + getPaddingBottom() * 2);
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Drawable drawable = getDrawable();
        // Other drawables are shown as they are, so only an AnimationDrawable animates.
        if (drawable != null && drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) getDrawable()).start();
        }
    }
}
