/*
 * Handler that turns download messages into card updates, reading the int values "state" and
 * "step" from each message's Bundle and passing them to applyState.
 */
package com.kk.yingyu100.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class DownloadStateHandler extends Handler {

    final BookDownloadCardView cardView;

    DownloadStateHandler(BookDownloadCardView cardView) {
        this.cardView = cardView;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        // Absent keys read as 0, as Bundle.getInt does.
        int state = data.getInt("state");
        int downloadPercent = data.getInt("step");
        cardView.applyState(state, downloadPercent);
    }

}
