/*
 * Downloads one image on a background thread and reports the outcome to SinaWeiboShare through its
 * handler. SinaWeiboShare.downloadBitmap starts it with a path and a mode. The path is resolved by
 * AppConfig.serverUrl, fetched over HttpURLConnection and decoded with BitmapFactory. The message
 * code tells SinaShareHandler both what happened and which mode was asked for. Mode 1 yields 10010
 * or 10011; any other mode yields 10012 on success or 10013 on a thrown failure.
 */
package com.kk.yingyu100.utils.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import com.kk.yingyu100.utils.AppConfig;

/** 图片下载器 */
class BitmapDownloader implements Runnable {
    final SinaWeiboShare owner;
    final String url;
    final int mode;
    BitmapDownloader(SinaWeiboShare owner, String url, int mode) {
        this.owner = owner;
        this.url = url;
        this.mode = mode;
    }

    @Override
    public void run() {
        URL imageUrl = null;
        try {
            // A malformed URL leaves imageUrl null, so openConnection below throws and the catch
            // block reports failure.
            imageUrl = new URL(AppConfig.serverUrl(url));
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
            // The connect and read limits are each 2000 ms; going past either one ends in the
            // catch path.
            conn.setConnectTimeout(2000);
            conn.setReadTimeout(2000);
            conn.setDoInput(true);
            conn.connect();
            InputStream inputStream = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            // A stream that does not decode to an image gives null here and is reported as 10011.
            if (bitmap != null) {
                Message msg = new Message();
                // mode 1: 分享，否则上传
                if (mode == 1) {
                    msg.what = 10010;
                } else {
                    msg.what = 10012;
                }
                // The decoded bitmap travels in msg.obj, so the handler's thread, not this worker,
                // goes on to use it.
                msg.obj = bitmap;
                owner.handler.sendMessage(msg);
            } else {
                Log.d("newshare_", "wechat get bitmap faild");
                Message msg = new Message();
                msg.what = 10011;
                owner.handler.sendMessage(msg);
            }
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            if (mode == 1) {
                msg.what = 10011;
            } else {
                msg.what = 10013;
            }
            owner.handler.sendMessage(msg);
        }
    }
}
