/*
 * Receives the result codes posted by BitmapDownloader and finishes the matching Weibo action on
 * the handler's thread. Codes 10010 and 10011 go to SinaWeiboShare.shareImageAndText with the
 * downloaded bitmap or the bundled share_image drawable. Codes 10012 and 10013 build a new
 * statuses API object with the owner's access token and pass it status text, the bitmap and the
 * owner's requestListener.
 */
package com.kk.yingyu100.utils.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.kk.yingyu100.R;

/** 微博分享回调处理 */
class SinaShareHandler extends Handler {
    final SinaWeiboShare owner;
    SinaShareHandler(SinaWeiboShare owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 10010: // 图片下载成功，分享
                // msg.obj holds the Bitmap that BitmapDownloader decoded.
                owner.shareImageAndText(msg.obj);
                break;
            case 10011: // 图片下载失败，使用默认图片分享
                owner.shareImageAndText(BitmapFactory.decodeResource(owner.activity.getResources(), R.drawable.share_image));
                break;
            case 10012: // 图片下载成功，上传
                Log.d("newshare_", "upload GET_BITMAP_API_SUCCESS");
                owner.statusesApi = new com.sina.weibo.sdk.g.e(owner.activity, "YOUR_WEIBO_APP_KEY", owner.accessToken);
                // The text here is summary, a space and targetUrl; the 10013 branch below also
                // puts the title in front.
                owner.statusesApi.a(owner.summary + " " + owner.targetUrl, (Bitmap)msg.obj, null, null,  owner.requestListener);
                break;
            case 10013: // 图片下载失败，使用默认图片上传
                Log.d("newshare_", "upload GET_BITMAP_API_SUCCESS");
                owner.statusesApi = new com.sina.weibo.sdk.g.e(owner.activity, "YOUR_WEIBO_APP_KEY", owner.accessToken);
                owner.statusesApi.a(owner.title + " " + owner.summary + " " + owner.targetUrl, BitmapFactory.decodeResource(owner.activity.getResources(), R.drawable.share_image), null, null,  owner.requestListener);
                break;
        }
        super.handleMessage(msg);
    }
}
