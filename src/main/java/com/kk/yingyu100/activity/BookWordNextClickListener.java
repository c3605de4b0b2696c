/*
 * After the complete dialog is dismissed, moves the word screen to the next page and restarts
 * playback there.
 */
package com.kk.yingyu100.activity;

import android.view.View;

class BookWordNextClickListener implements View.OnClickListener {

    final BookWordActivity activity;

    BookWordNextClickListener(BookWordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.completeDialog.dismiss();
        activity.scrolling = true;
        // currentPage is incremented before it is passed, so from page 3 both the pager and the
        // field move to 4.
        activity.viewPager.setCurrentItem(++activity.currentPage);
        activity.startPlayback(activity.playMode, 0);
    }
}
