package com.kk.yingyu100.view;

import android.view.View;

/**
 * Installed only so the spotlight overlay is clickable and swallows taps.
 */
class SpotlightClickListener implements View.OnClickListener {
    final SpotlightView view;

    SpotlightClickListener(SpotlightView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // Does nothing; the listener only makes the view clickable.
    }
}
