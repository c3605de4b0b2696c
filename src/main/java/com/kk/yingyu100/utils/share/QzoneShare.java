/*
 * Shares a titled link with one image to QQ Zone through the Tencent SDK and reports the outcome
 * as a toast. share fills a Bundle and passes it to tencent.shareToQzone with a new
 * QzoneShareListener. That listener posts 0, 1 or 2 to QzoneShareHandler, which shows the failed,
 * success or cancel string and records an analytics event. Unlike QqShare, the image goes into a
 * list under imageUrl, whether it is a saved bitmap's local path or a given address, and no app
 * name is sent.
 */
package com.kk.yingyu100.utils.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.kk.yingyu100.R;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppConfig;
import com.kk.yingyu100.utils.AppUtils;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 分享到Qzone
 * 
 */

public class QzoneShare implements ShareTarget {

    /**
     * QQ appId
     */
    private final static String QQ_APPID = "YOUR_QQ_APP_ID";

    private Activity activity;

    private Tencent tencent;

    /**
     * QQ 分享主线程回调
     */
    QzoneShareHandler handler;

    public QzoneShare(Activity activity) {
        this.activity = activity;
        tencent = Tencent.createInstance(QQ_APPID, this.activity);
        // The handler binds to the constructing thread's Looper, so QzoneShare must be created on
        // a thread that has one, and the toasts run there.
        handler = new QzoneShareHandler(this.activity);
    }

    @Override
    public void share(String title, String summary, Object image, String targetUrl) {
        Analytics.onEvent(activity, "share_qqzone");

        //初始化参数列表
        Bundle params = new Bundle();
        //分享类型：图文
        params.putInt("req_type", 1);
        //分享的标题
        params.putString("title", title);
        //分享的消息摘要
        params.putString("summary", summary);
        //应用点击跳转
        params.putString("targetUrl", targetUrl);
        // The image key takes a list; exactly one entry is added below, either the saved file path
        // or the caller's string.
        ArrayList<String> imgUrls = new ArrayList<>();
        // A Bitmap is written to a UUID-named PNG in shareqqdir, the same folder QqShare uses.
        // Anything else is cast to String, so another type throws ClassCastException.
        if(image instanceof Bitmap){
            String path = AppConfig.getBaseDir() + "shareqqdir/";
            File folder = new File(path);
            if (!folder.exists()) {
                // mkdir makes only the final folder, so the base directory must already exist.
                folder.mkdir();
            }
            String imagePath = path + UUID.randomUUID().toString() + ".png";
            AppUtils.saveBitmap((Bitmap) image, imagePath);
            if(!TextUtils.isEmpty(imagePath)) {
                imgUrls.add(imagePath);
            } else {
                handler.sendEmptyMessage(0);
                return ;
            }
        } else {
            imgUrls.add((String) image);
        }
        params.putStringArrayList("imageUrl", imgUrls);

        sendToQzone(params);
    }

    @Override
    public void shareBitmap(Bitmap bitmap) {

    }

    @Override
    public void shareImageUrl(String imageUrl) {

    }

    private void sendToQzone(Bundle params) {
        // Each request gets its own listener, which reports back through this instance's handler.
        tencent.shareToQzone(activity, params, new QzoneShareListener(this));
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if(tencent != null){
            tencent.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** 分享回调处理  */
    static class QzoneShareHandler extends Handler {
        /**
         * Weak reference: a result that arrives after the activity is gone only logs its code.
         */
        private final WeakReference<Activity> activityRef;

        QzoneShareHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg != null) {
                Activity act = this.activityRef.get();
                if (act == null) {
                    Log.d("newshare_", "qq zone share return: " + msg.what );
                } else {
                    Log.d("newshare_", "qq zone share result: " + msg.what );
                    // 0, 1 and 2 are ShareTarget's failed, success and cancel codes; other codes
                    // are logged but show nothing.
                    if(msg.what == 0){
                        Toast.makeText(act, act.getResources().getString(R.string.share_faild), Toast.LENGTH_SHORT).show();
                        Analytics.onEvent(act, "share_qqzone_faild");
                    } else if(msg.what == 1){
                        Toast.makeText(act, act.getResources().getString(R.string.share_success), Toast.LENGTH_SHORT).show();
                        Analytics.onEvent(act, "share_qqzone_success");
                    } else if(msg.what == 2){
                        Toast.makeText(act, act.getResources().getString(R.string.share_cancel), Toast.LENGTH_SHORT).show();
                        Analytics.onEvent(act, "share_qqzone_cancel");
                    }
                }
            }
        }
    }
}
