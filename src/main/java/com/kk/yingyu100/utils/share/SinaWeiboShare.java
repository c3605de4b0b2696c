/*
 * Shares to Sina Weibo through the Weibo SDK, either by opening the Weibo client with a message or
 * by posting a status with an access token. share stores the title, summary, link and image in
 * fields, then, if the client was found at construction, sends the image or just the text. A
 * string image is downloaded on a worker thread by BitmapDownloader, and the result returns
 * through handler to SinaShareHandler. The token path loads a saved token from TokenStore, or
 * starts authorization whose listener saves the new token and reruns postStatus.
 */
package com.kk.yingyu100.utils.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.kk.yingyu100.R;
import com.kk.yingyu100.stats.Analytics;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.share.t;

/**
 * 新浪微博分享
 */

public class SinaWeiboShare implements ShareTarget {

    /**
     * These values match the literal codes that BitmapDownloader sends and SinaShareHandler
     * switches on: 10010 shares the download, 10011 shares the default image, 10012 uploads the
     * download and 10013 uploads the default image.
     */
    private final static int MSG_SHARE_BITMAP = 10010;
    private final static int MSG_USE_DEFAULT_IMAGE = 10011;
    private final static int MSG_UPLOAD_BITMAP = 10012;
    private final static int MSG_UPLOAD_DEFAULT_IMAGE = 10013;

    /**
     * BitmapDownloader only tests for mode 1; every other mode, MODE_UPLOAD included, takes the
     * upload codes.
     */
    private final static int MODE_SHARE = 1;
    private final static int MODE_UPLOAD = 2;

    private static final String LOG_TAG = "newshare_";

    private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";

    private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    /** 当前的 accessToken */
    com.sina.weibo.sdk.a.b accessToken;

    /** 微博 StatusesAPI */
    com.sina.weibo.sdk.g.e statusesApi;

    private String appName;

    /**
     * Kept from the last share call because the download path finishes later and SinaShareHandler
     * reads them from here; a second share before a download returns overwrites them.
     */
    String title, summary, targetUrl;

    private Object image;

    /** 是否安装微博 */
    private boolean weiboInstalled = false;

    /**
     * Created during field initialization with this instance, so it exists before the constructor
     * body runs; the same listener is passed to every status upload.
     */
    com.sina.weibo.sdk.net.g requestListener = new WeiboRequestListener(this);

    /** 分享回调处理， 非弱引用 */
    Handler handler = new SinaShareHandler(this);

    /**
     * Used for toasts, resources and SDK calls by this class and by its listeners and handler,
     * which reach it through this field.
     */
    Activity activity;

    /** 微博分享接口 */
    private com.sina.weibo.sdk.api.share.g shareApi;

    public SinaWeiboShare(Activity activity) {
        this.activity = activity;

        // The share API must be set first because every following call, the install check
        // included, goes through it.
        shareApi = t.a(this.activity, APP_KEY);
        // Hands the launching intent and a WeiboResponseListener to the share API; that listener's
        // callback only logs.
        shareApi.a(this.activity.getIntent(), new WeiboResponseListener(this));
        if (checkWeiboInstalled()) {
            shareApi.d();
        }

    }

    /** 检查微博是否已安装 */
    private boolean checkWeiboInstalled() {
        // weiboInstalled takes the result of shareApi.a() and is set only here, so share and
        // shareBitmap use the value found at construction.
        if (shareApi.a()) {
            weiboInstalled = true;
        } else {
            weiboInstalled = false;
        }
        return weiboInstalled;
    }

    @Override
    public void share(String title, String summary, Object image, String targetUrl) {
        Analytics.onEvent(activity, "share_sinaweibo");
        appName = activity.getString(R.string.app_name);
        this.title = title;
        this.summary = summary;
        this.targetUrl = targetUrl;
        // Stored before branching, since shareImage may start a download whose handler later reads
        // these fields.
        this.image = image;

        // When not installed, the user sees wb_no_install and a failure event is logged; nothing
        // is sent.
        if(weiboInstalled){
            shareImage(image);
        } else {
            // 未安装微博，分享失败
            Toast.makeText(activity, R.string.wb_no_install, Toast.LENGTH_LONG).show();
            Analytics.onEvent(activity, "share_sinaweibo_faild");
        }
    }

    @Override
    public void shareBitmap(Bitmap bitmap) {
        // 检查微博客户端是否存在
        if (weiboInstalled) {
            if (shareApi.b()) {
                // Image sharing needs shareApi.c() to be at least 10351; below that, a
                // wb_not_support_image toast is shown. When shareApi.b() is false, nothing happens
                // at all.
                if (shareApi.c() >= 10351) {
                    Log.d(LOG_TAG, " supportApi >= 10351");

                    // 创建图片多媒体对象
                    com.sina.weibo.sdk.api.i imageObject = new com.sina.weibo.sdk.api.i();
                    imageObject.b = buildImageObject(bitmap);

                    // 创建微博分享消息对象
                    com.sina.weibo.sdk.api.share.n message = new com.sina.weibo.sdk.api.share.n();
                    message.a = String.valueOf(System.currentTimeMillis()); // 用时间戳区分
                    message.c = imageObject;

                    // 调用微博客户端分享图片
                    shareApi.a(activity, message);
                } else {
                    Toast.makeText(activity, R.string.wb_not_support_image, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Toast.makeText(activity, R.string.wb_no_install, Toast.LENGTH_LONG).show();
            Analytics.onEvent(activity, "share_sinaweibo_faild");
        }
    }

    @Override
    public void shareImageUrl(String imageUrl) {

    }

    private int shareImage(Object image) {
            // When shareApi.b() is false, neither branch runs and nothing is sent.
            if (shareApi.b()) {
                // At 10351 or more the image is sent; below it, only the summary and link go out
                // as text.
                if (shareApi.c() >= 10351) {
                    Log.d(LOG_TAG, " supportApi >= 10351");
                    dispatchShare(image);
                } else {
                    Log.d(LOG_TAG, " supportApi < 10351");
                    shareTextOnly();
                }
            }
        return -1;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }


    private int postStatus() {
        com.sina.weibo.sdk.a.a_2 mWeiboAuth = null;
        // 进行授权，如果证书不存在或者无效，则触发授权流程
        if (accessToken == null) {
            // A null field is filled from preferences; load returns null when nothing is stored,
            // which leads to the authorization branch.
            accessToken =  TokenStore.load(activity);
            Log.i(LOG_TAG, " mAccessToken == null");
        }
        // With a token whose a() check passes, a Bitmap is uploaded at once with title, summary
        // and link as text. A string image is first downloaded in MODE_UPLOAD, so SinaShareHandler
        // does the upload.
        if (accessToken != null && accessToken.a()) {
            if(image instanceof Bitmap) {
                Log.i(LOG_TAG, " mStatusesAPI.update");
                statusesApi = new com.sina.weibo.sdk.g.e(activity, APP_KEY, accessToken);
                // 上传文字+图片
                statusesApi.a(title + " " + summary + " " + targetUrl, (Bitmap)image, null, null,  requestListener);
            } else {
                // 获取图片
                downloadBitmap((String) image, MODE_UPLOAD);
            }

        } else {
            Log.i(LOG_TAG, " authorizeWeb");
            if (mWeiboAuth == null)
                mWeiboAuth = new com.sina.weibo.sdk.a.a_2(activity, APP_KEY, REDIRECT_URL, "statuses_to_me_read");

            com.sina.weibo.sdk.a.a.a_2 mWec = null;

            if (mWec == null)
                mWec = new com.sina.weibo.sdk.a.a.a_2(activity, mWeiboAuth);
            // The authorization result comes back to WeiboAuthListener, which stores a passing
            // token and calls postStatus again.
            mWec.c(new WeiboAuthListener());
        }

        return -1;
    }

    class WeiboAuthListener implements com.sina.weibo.sdk.a.c {
        @SuppressLint("NewApi")
        @Override
        public void onComplete(Bundle values) {
            Log.d(LOG_TAG, "AuthListener bundle ==============" + values.toString());
            // The token is rebuilt from the returned bundle. Only when its a() check passes is it
            // saved and used; otherwise the bundle's code value is logged and a failure event is
            // recorded.
            accessToken  = com.sina.weibo.sdk.a.b.a(values);
            if (accessToken .a()) {
                // 存储accessToken
                TokenStore.save(accessToken , activity);
                // 进行OpenAPI调用
                postStatus();
            } else {
                Log.d(LOG_TAG, "AuthListener onComplete ==============" + values.getString("code", ""));
                Analytics.onEvent(activity, "share_sinaweibo_faild");
            }
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onWeiboException(com.sina.weibo.sdk.f.c exception) {
            Analytics.onEvent(activity, "share_sinaweibo_faild");
        }
    }

    private void dispatchShare(Object image){
        // A Bitmap is shared right away. Anything else must be a String address, which is fetched
        // with MODE_SHARE and arrives later as 10010, or as 10011 on failure, in which case the
        // default drawable is used.
        if(image instanceof Bitmap){
            shareImageAndText(image);
        } else {
            // 获取图片
            downloadBitmap((String) image, MODE_SHARE);
        }
    }

    /**
     * 分享图片和文本
     *
     * @param image
     *            图片
     */
    final void shareImageAndText(Object image) {
        // 1. 初始化微博的分享消息
        com.sina.weibo.sdk.api.i imageObj = new com.sina.weibo.sdk.api.i();
        // The message text is summary, a space and targetUrl; for example, summary Hello and
        // targetUrl /p give Hello /p. The title is not included.
        imageObj.a = buildTextObject(summary + " " + targetUrl);
        imageObj.b = buildImageObject(image);

        // 2. 初始化从第三方到微博的消息请求
        com.sina.weibo.sdk.api.share.n request = new com.sina.weibo.sdk.api.share.n();
        // As in shareBitmap, the current millisecond time as text distinguishes this request.
        request.a = String.valueOf(System.currentTimeMillis());
        request.c = imageObj;

        // 3. 发送请求消息到微博，唤起微博分享界面
        shareApi.a(activity, request);
    }

    /**
     * 分享纯文本
     */
    private void shareTextOnly() {
        //创建文本消息对象
        com.sina.weibo.sdk.api.h textMessage = new com.sina.weibo.sdk.api.h();
        textMessage.a = buildTextObject(summary + " " + targetUrl);

        //创建消息请求对象
        com.sina.weibo.sdk.api.share.l request = new com.sina.weibo.sdk.api.share.l();
        request.a = String.valueOf(System.currentTimeMillis());
        request.c = textMessage;
        // 发送请求消息到微博，唤起微博分享界面
        shareApi.a(activity, request);
    }


    /**
     * 创建文本消息对象
     *
     * @return 文本消息对象
     */
    private TextObject buildTextObject(String text) {
        TextObject textObject = new TextObject();
        textObject.n = text;
        return textObject;
    }

    /**
     * 创建图片消息对象
     *
     * @return 图片消息对象
     */
    private ImageObject buildImageObject(Object image) {
        ImageObject imageObject = new ImageObject();
        // Only a Bitmap is attached; any other value leaves the image object empty.
        if(image instanceof Bitmap){
            imageObject.b((Bitmap)image);
        }
        return imageObject;
    }

    /** 图片下载 */
    private void downloadBitmap(String url, int mode){
        // Each call starts a new thread, and the result comes back only as a handler message.
        Thread thread = new Thread(new BitmapDownloader(this, url, mode));
        thread.start();
    }

}
