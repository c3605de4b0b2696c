/*
 * Handler that scrolls the sentence list vertically to the offset carried in each message's what
 * field.
 */
package com.kk.yingyu100.view;

import android.os.Handler;
import android.os.Message;

class ScrollHandler extends Handler {
  final SentenceListView v;

  ScrollHandler(SentenceListView $v) {
    v = $v;
  }

  @Override
  public void handleMessage(Message msg) {
    v.scrollTo(0, msg.what);
  }
}
