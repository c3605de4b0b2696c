package com.kk.yingyu100.activity;

import android.view.View;

/**
 * Closes the dialog, starts the book package update, and then sets up the pager again.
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
        activity.prefetchBookFile(word);
        activity.setupPager();
    }
}
