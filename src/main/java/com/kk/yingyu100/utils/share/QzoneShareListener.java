/*
 * Logs each of the Tencent SDK's QQ Zone share callbacks and forwards it to the owning
 * QzoneShare's handler: onCancel posts 2, onError posts 0 and onComplete posts 1, which are
 * ShareTarget's cancel, failed and success codes. The handler then picks the toast and analytics
 * event; neither the error nor the response object is read here.
 */
package com.kk.yingyu100.utils.share;

import android.os.Message;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

class QzoneShareListener implements IUiListener {
    final QzoneShare owner;

    QzoneShareListener(QzoneShare owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel() {
        Log.d("newshare_", "qq zone share onCancel: ");
        Message msg = new Message();
        msg.what = 2;
        owner.handler.sendMessage(msg);
    }

    @Override
    public void onError(UiError uiError) {
        Log.d("newshare_", "qq zone share onError: ");
        Message msg = new Message();
        msg.what = 0;
        owner.handler.sendMessage(msg);
    }

    @Override
    public void onComplete(Object response) {
        Log.d("newshare_", "qq zone share onComplete: ");
        Message msg = new Message();
        msg.what = 1;
        owner.handler.sendMessage(msg);
    }
}
