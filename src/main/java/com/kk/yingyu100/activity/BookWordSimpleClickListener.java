/*
 * A click asks the activity to download the voice for the word and position fixed at construction.
 * Unlike BookWordWordClickListener, it prefetches no book file.
 */
package com.kk.yingyu100.activity;

import android.view.View;

class BookWordSimpleClickListener implements View.OnClickListener {

    final BookWordActivity activity;
    final String word;
    final int position;

    BookWordSimpleClickListener(BookWordActivity activity, String word, int position) {
        this.activity = activity;
        this.word = word;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        activity.downloadVoice(word, position);
    }
}
