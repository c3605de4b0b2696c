/*
 * Animation listener that acts only when the animation ends; start and repeat do nothing.
 */
package com.kk.yingyu100.activity;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the catalog's mask layer once the catalog has slid out.
 */
class CatalogHideListener implements Animation.AnimationListener {

    final WordCardsActivity activity;

    CatalogHideListener(WordCardsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Reads the activity's package-visible mask field, so that view must exist before the
        // watched animation ends.
        activity.catalogMaskLayout.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
