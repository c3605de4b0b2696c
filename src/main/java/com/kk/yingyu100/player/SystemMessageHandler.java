/*
 * Runs SystemPlayer's planned actions on its looper thread: what 1 (MODE_ONE) resumes playback,
 * what 2 (MODE_TWO) pauses it, and other codes are ignored.
 */
package com.kk.yingyu100.player;

import android.os.Handler;
import android.os.Message;

class SystemMessageHandler extends Handler {
    final SystemLooperTask owner;

    SystemMessageHandler(SystemLooperTask systemLooperTask) {
        owner = systemLooperTask;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                owner.owner.resume("_A15");
                break;
            case 2:
                owner.owner.pause("_A14");
                break;
        }
    }
}
