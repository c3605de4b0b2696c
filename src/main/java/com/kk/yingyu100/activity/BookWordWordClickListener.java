/*
 * A click downloads the voice for this word and position, then passes the same word string to
 * prefetchBookFile. BookWordPairClickListener passes a separate book url there instead.
 */
package com.kk.yingyu100.activity;

import android.view.View;

class BookWordWordClickListener implements View.OnClickListener {

    final BookWordActivity activity;
    final String word;
    final int position;

    BookWordWordClickListener(BookWordActivity activity, String word, int position) {
        this.activity = activity;
        this.word = word;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        activity.downloadVoice(word, position);
        activity.prefetchBookFile(word);
    }
}
