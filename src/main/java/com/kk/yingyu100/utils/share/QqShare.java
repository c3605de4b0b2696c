/*
 * Shares a link card or a local image to QQ through the Tencent SDK and shows the outcome as a
 * toast. share and shareImageUrl build a parameter Bundle and hand it to tencent.shareToQQ with a
 * fresh QqShareListener. That listener posts message code 0, 1 or 2 to QqShareHandler, which shows
 * the failed, success or cancel string and logs a matching analytics event. A Bitmap image is
 * first written to a PNG file so the bundle can carry its local path. handleActivityResult passes
 * activity results on to the same Tencent instance.
 */
package com.kk.yingyu100.utils.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.kk.yingyu100.R;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppConfig;
import com.kk.yingyu100.utils.AppUtils;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * 分享到QQ
 *
 */

public class QqShare implements ShareTarget {


    /**
     * QQ appId
     */
    private final static String QQ_APPID = "YOUR_QQ_APP_ID";

    private Activity activity;

    /**
     * Created once per QqShare with the fixed app id; both sharing and result forwarding go
     * through this instance.
     */
    Tencent tencent;
    /**
     * QQ 分享主线程回调
     */
    QqShareHandler handler;

    public QqShare(Activity activity) {
        this.activity = activity;
        tencent = Tencent.createInstance(QQ_APPID, this.activity);
        // Handler's no-argument constructor binds to the calling thread's Looper, so QqShare must
        // be constructed on a thread that has one, such as the main thread, where the toasts will
        // then run.
        handler = new QqShareHandler(this.activity);
    }

    @Override
    public void share(String title, String summary, Object image, String targetUrl) {
        Analytics.onEvent(activity, "share_qq");
        //初始化参数列表
        Bundle params = new Bundle();
        //分享类型
        params.putInt("req_type", 1);
        //分享的标题
        params.putString("title", title);
        //分享的消息摘要
        params.putString("summary", summary);
        //应用点击跳转
        params.putString("targetUrl", targetUrl);
        //手Q客户端顶部显示的应用名称
        params.putString("appName", activity.getString(R.string.app_name));

        // A Bitmap is saved as a uniquely named PNG under the shareqqdir folder and sent as
        // imageLocalUrl. Any other value is cast to String and sent as imageUrl, so passing a type
        // other than Bitmap or String throws ClassCastException.
        if(image instanceof Bitmap){
            String path = AppConfig.getBaseDir() + "shareqqdir/";
            File folder = new File(path);
            if (!folder.exists()) {
                // mkdir creates only the last path segment, so the base directory from AppConfig
                // must already exist.
                folder.mkdir();
            }
            // A random UUID name gives each shared bitmap its own file, so earlier shares are not
            // overwritten.
            String imagePath = path + UUID.randomUUID().toString() + ".png";
            AppUtils.saveBitmap((Bitmap) image, imagePath);
            if(!TextUtils.isEmpty(imagePath)) {
                params.putString("imageLocalUrl", imagePath);
            } else {
                handler.sendEmptyMessage(0);
                return ;
            }
        } else {
            params.putString("imageUrl", (String) image);
        }
        sendToQq(activity, params);
    }

    @Override
    public void shareBitmap(Bitmap bitmap) {

    }

    @Override
    public void shareImageUrl(String imageUrl) {
        Bundle params = new Bundle();
        // Request type 5 sends just the local image at the given path plus the app name; unlike
        // share, no title, summary or link is set.
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", imageUrl);
        params.putString("appName", activity.getString(R.string.app_name));
        sendToQq(activity, params);
    }

    private void sendToQq(Activity activity, Bundle params) {
        // A new listener per request ties the SDK callbacks back to this instance's handler.
        tencent.shareToQQ(activity, params, new QqShareListener(this));
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if(tencent != null){
            tencent.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** 分享回调处理  */
    static class QqShareHandler extends Handler {
        /**
         * Only a weak reference is held, so a queued result message does not keep a finished
         * activity alive; once the activity is collected, the message is dropped without a toast.
         */
        private final WeakReference<Activity> activityRef;

        QqShareHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if(msg != null){
                Activity act = activityRef.get();
                if (act != null) {
                    // Codes 0, 1 and 2 match ShareTarget's MSG_FAILED, MSG_SUCCESS and MSG_CANCEL
                    // values; any other code shows nothing.
                    if(msg.what ==0){
                        String result = act.getResources().getString(R.string.share_faild);
                        Toast.makeText(act, result, Toast.LENGTH_SHORT).show();
                        Analytics.onEvent(act, "share_qq_faild");
                    }
                    if(msg.what ==1){
                        String result = act.getResources().getString(R.string.share_success);
                        Toast.makeText(act, result, Toast.LENGTH_SHORT).show();
                        Analytics.onEvent(act, "share_qq_success");
                    }
                    if(msg.what ==2){
                        String result = act.getResources().getString(R.string.share_cancel);
                        Toast.makeText(act, result, Toast.LENGTH_SHORT).show();
                        Analytics.onEvent(act, "share_qq_cancel");
                    }
                    super.handleMessage(msg);
                }
            }
        }
    }
}
