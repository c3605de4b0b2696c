/*
 * A RelativeLayout that inflates the loading_view layout into itself and starts the icon's frame
 * animation as soon as it is built. When created from XML it also applies the LoadingView
 * styleable attributes as container padding and label text.
 */
package com.kk.yingyu100.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kk.yingyu100.R;

public class LoadingView extends RelativeLayout {

    private Context ownerContext;

    private RelativeLayout loadingContainer;
    private ImageView loadingIcon;
    private TextView loadingText;

    public LoadingView(Context context) {
        super(context);
        ownerContext = context;
        init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ownerContext = context;
        init();
        // Indexes 0 and 1 are read as pixel sizes defaulting to 0 and become the container's top
        // and bottom padding, and index 2 becomes the label text; init must run first so those
        // views are found.
        TypedArray ar = context.obtainStyledAttributes(attrs, R.styleable.LoadingView, 0, 0);
        int marginTop = ar.getDimensionPixelSize(0, 0);
        int marginBottom = ar.getDimensionPixelSize(
                1, 0);
        String text = ar.getString(2);
        loadingContainer.setPadding(0, marginTop, 0, marginBottom);
        loadingText.setText(text);
        ar.recycle();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) ownerContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.loading_view, this);
        loadingContainer = (RelativeLayout) findViewById(R.id.loading_view);
        loadingIcon = (ImageView) findViewById(R.id.image_loading);
        loadingText = (TextView) findViewById(R.id.requesting_text);
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingIcon.getDrawable();
        animationDrawable.start();
    }
}
