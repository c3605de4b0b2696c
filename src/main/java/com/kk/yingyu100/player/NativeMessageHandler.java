/*
 * Runs NativePlayer's planned actions on its looper thread: what 1 (MODE_ONE) resumes, what 2
 * (MODE_TWO) pauses, and other codes are ignored.
 */
package com.kk.yingyu100.player;

import android.os.Handler;
import android.os.Message;

class NativeMessageHandler extends Handler {
    final NativeLooperTask owner;

    NativeMessageHandler(NativeLooperTask nativeLooperTask) {
        owner = nativeLooperTask;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what){
            case 1:
                owner.owner.resume("_Ka15");
                break;
            case 2:
                owner.owner.pause("_Ka14");
                break;
        }
    }
}
