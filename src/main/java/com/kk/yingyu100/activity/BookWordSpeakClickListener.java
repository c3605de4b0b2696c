/*
 * A click downloads and plays audio from the url captured at construction, using the activity's
 * downloadAndPlay.
 */
package com.kk.yingyu100.activity;

import android.view.View;

class BookWordSpeakClickListener implements View.OnClickListener {

    final BookWordActivity activity;
    final String url;

    BookWordSpeakClickListener(BookWordActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        activity.downloadAndPlay(url);
    }
}
