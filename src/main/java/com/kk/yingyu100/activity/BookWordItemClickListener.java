package com.kk.yingyu100.activity;

import android.view.View;

/**
 * Closes the dialog, plays the chosen word's audio, and then sets up the pager again.
 */
class BookWordItemClickListener implements View.OnClickListener {

    final BookWordActivity activity;
    final String word;

    BookWordItemClickListener(BookWordActivity activity, String word) {
        this.activity = activity;
        this.word = word;
    }

    @Override
    public void onClick(View view) {
        activity.dialog.dismiss();
        activity.playAudio(word);
        activity.setupPager();
    }
}
