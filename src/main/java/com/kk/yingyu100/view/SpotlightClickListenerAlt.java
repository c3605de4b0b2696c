package com.kk.yingyu100.view;

import android.view.View;

/**
 * Click listener for the constructor that takes a percent, also used only to make the overlay
 * clickable.
 */
class SpotlightClickListenerAlt implements View.OnClickListener {
    final SpotlightView view;

    SpotlightClickListenerAlt(SpotlightView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // Does nothing; the listener only makes the view clickable.
    }
}
