/*
 * Runnable that calls refreshHighlight on the held ListenDetailActivity each time it runs; it
 * keeps no state of its own.
 */
package com.kk.yingyu100.activity;

class ListenDetailRefreshRunnable implements Runnable {

    final ListenDetailActivity activity;

    ListenDetailRefreshRunnable(ListenDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshHighlight();
    }

}
