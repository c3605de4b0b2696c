/*
 * Turns the Tencent SDK's three share callbacks into handler messages for the owning QqShare:
 * onError posts 0, onComplete posts 1 and onCancel posts 2, matching ShareTarget's failed, success
 * and cancel codes. The response and error objects are not read.
 */
package com.kk.yingyu100.utils.share;

import android.os.Message;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

class QqShareListener implements IUiListener {
    final QqShare owner;

    QqShareListener(QqShare owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel() {
        Message msg = new Message();
        msg.what = 2;
        owner.handler.sendMessage(msg);
    }

    @Override
    public void onComplete(Object object) {
        Message msg = new Message();
        msg.what = 1;
        owner.handler.sendMessage(msg);
    }

    @Override
    public void onError(UiError uiError) {
        Message msg = new Message();
        msg.what = 0;
        owner.handler.sendMessage(msg);
    }
}
