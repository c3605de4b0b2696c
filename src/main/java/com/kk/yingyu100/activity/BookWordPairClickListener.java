/*
 * A click starts downloading and playing the voice url and then prefetches the book file at the
 * second url. Both urls are fixed when the listener is constructed.
 */
package com.kk.yingyu100.activity;

import android.view.View;

class BookWordPairClickListener implements View.OnClickListener {

    final BookWordActivity activity;
    final String voiceUrl;
    final String bookUrl;

    BookWordPairClickListener(BookWordActivity activity, String voiceUrl, String bookUrl) {
        this.activity = activity;
        this.voiceUrl = voiceUrl;
        this.bookUrl = bookUrl;
    }

    @Override
    public void onClick(View v) {
        activity.downloadAndPlay(voiceUrl);
        activity.prefetchBookFile(bookUrl);
    }
}
