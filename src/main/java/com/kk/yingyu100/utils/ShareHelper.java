/*
 * Routes share requests from one Activity to a per-platform share implementation, and remembers
 * the last one chosen so the Activity's result callback can be forwarded to it. Each share method
 * picks a provider from the SharePlatform value, stores it in shareProvider, and calls the
 * matching share method on it. Platforms without a case either return early or clear the provider.
 * SharePlatform maps labels and two aliases to enum constants, and clearShareCache empties the
 * share directory under the app's base directory.
 */
package com.kk.yingyu100.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.kk.yingyu100.utils.share.QqShare;
import com.kk.yingyu100.utils.share.QzoneShare;
import com.kk.yingyu100.utils.share.ShareTarget;
import com.kk.yingyu100.utils.share.SinaWeiboShare;
import com.kk.yingyu100.utils.share.WXCircleShareHelper;
import com.kk.yingyu100.utils.share.WXShareHelper;

import java.io.File;

public class ShareHelper {
    public static final String weixinAppId = "YOUR_WEIXIN_APP_ID";
    public static final String qqAppId = "YOUR_QQ_APP_ID";
    public static final String qqAppKey = "YOUR_QQ_APP_KEY";

    public static final String sinaAppKey = "YOUR_SINA_APP_KEY";
    public static final String sinaScope = "statuses_to_me_read";
    public static final String sinaRedirectUrl = "https://api.weibo.com/oauth2/default.html";
    public static final String shareDirName = "shareqqdir/";
    public static final String filePrefix = "newshare_";

    public static final int titleMaxLength = 45;
    public static final int contentMaxLength = 32;

    /**
     * Context for every provider created here and for decoding resource icons.
     */
    private Activity activity;
    /**
     * Provider chosen by the latest share call; onActivityResult forwards to it, so it must still
     * be the one that started the share when the result arrives.
     */
    private ShareTarget shareProvider;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Decodes the drawable resource and shares it through shareWithBitmap; BitmapFactory returns
     * null for an undecodable resource, and that null is passed on.
     */
    public void shareWithResId(SharePlatform target, String title, String content,
                               int iconResourceId, String targetUrl) {
        Bitmap iconBitmap = BitmapFactory.decodeResource(activity.getResources(), iconResourceId);
        shareWithBitmap(target, title, content, iconBitmap, targetUrl);
    }

    public void shareWithUrl(SharePlatform target, String title, String content,
                             String imageUrl, String targetUrl) {
        // Only WEIXIN, WEIXIN_CIRCLE, QQ, QZONE and SINA build a provider; TENCENT and every other
        // platform return before shareProvider is touched. For QQ, for example, a new QqShare
        // receives title, content, imageUrl and targetUrl.
        switch(target) {
            case WEIXIN:
                shareProvider = new WXShareHelper(activity);
                break;
            case WEIXIN_CIRCLE:
                shareProvider = new WXCircleShareHelper(activity);
                break;
            case QQ:
                shareProvider = new QqShare(activity);
                break;
            case QZONE:
                shareProvider = new QzoneShare(activity);
                break;
            case SINA:
                shareProvider = new SinaWeiboShare(activity);
                break;
            case TENCENT:
                return;
            default:
                return;
        }
        shareProvider.share(title, content, imageUrl, targetUrl);
    }

    public void shareWithBitmap(SharePlatform target, String title, String content,
                                Bitmap bitmap, String targetUrl) {
        // Same platform choice as shareWithUrl, with the image passed as a bitmap.
        switch(target) {
            case WEIXIN:
                shareProvider = new WXShareHelper(activity);
                break;
            case WEIXIN_CIRCLE:
                shareProvider = new WXCircleShareHelper(activity);
                break;
            case QQ:
                shareProvider = new QqShare(activity);
                break;
            case QZONE:
                shareProvider = new QzoneShare(activity);
                break;
            case SINA:
                shareProvider = new SinaWeiboShare(activity);
                break;
            case TENCENT:
                return;
            default:
                return;
        }
        shareProvider.share(title, content, bitmap, targetUrl);
    }

    /**
     * Only SINA shares a lone bitmap; every other platform clears shareProvider, so a later
     * onActivityResult is ignored.
     */
    public void shareBitmap(SharePlatform target, Bitmap shareBitmap) {
        switch(target) {
            case SINA:
                shareProvider = new SinaWeiboShare(activity);
                break;
            default:
                shareProvider = null;
        }
        if (shareProvider != null) {
            shareProvider.shareBitmap(shareBitmap);
        }
    }

    /**
     * Shares an image by local path; WEIXIN, WEIXIN_CIRCLE and QQ create a new provider, and
     * platforms without a case clear shareProvider so nothing is sent.
     */
    public void shareLocalFile(SharePlatform target, String localFilePath) {
        // 指本地文件路径，示例：Environment.getExternalStorageDirectory() + "/share.png"
        switch(target) {
            case WEIXIN:
                shareProvider = new WXShareHelper(activity);
                break;
            case WEIXIN_CIRCLE:
                shareProvider = new WXCircleShareHelper(activity);
                break;
            case QZONE:
                // QZone share do NOT support local picture file.
                LogUtils.log("shareLocalPicture to QQZone NOT support");
                break;
            case QQ:
                shareProvider = new QqShare(activity);
                break;
            case SINA:
                break;
            default:
                shareProvider = null;
        }
        if (shareProvider != null) {
            shareProvider.shareImageUrl(localFilePath);
        }
    }

    /**
     * Must be called from the Activity's own onActivityResult after a share so the provider
     * receives the result; with no provider held the call does nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (shareProvider != null) {
            shareProvider.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Share targets, each with a lower-case label that toString returns and that fromName matches
     * against; only a few have providers in ShareHelper.
     */
    public enum SharePlatform {
        GOOGLEPLUS("google+"),
        GENERIC("generic"),
        SMS("sms"),
        EMAIL("email"),
        SINA("sina"),
        QZONE("qzone"),
        QQ("qq"),
        RENREN("renren"),
        WEIXIN("weixin"),
        WEIXIN_CIRCLE("weixin_circle"),
        TENCENT("tencent"),
        DOUBAN("douban"),
        FACEBOOK("facebook"),
        TWITTER("twitter"),
        LAIWANG("laiwang"),
        LAIWANG_DYNAMIC("laiwang_dynamic"),
        YIXIN("yixin"),
        YIXIN_CIRCLE("yixin_circle"),
        INSTAGRAM("instagram"),
        PINTEREST("pinterest"),
        EVERNOTE("evernote"),
        POCKET("pocket"),
        LINKEDIN("linkedin"),
        FOURSQUARE("foursquare"),
        YNOTE("ynote"),
        WHATSAPP("whatsapp"),
        LINE("line"),
        FLICKR("flickr"),
        TUMBLR("tumblr"),
        KAKAO("kakao");

        private String label;

        /**
         * "wxtimeline" gives WEIXIN_CIRCLE and "wxsession" gives WEIXIN; otherwise the name must
         * equal a label exactly, so "qq" gives QQ while "QQ" gives null. Null, empty or unmatched
         * names return null.
         */
        public static SharePlatform fromName(String name) {
            SharePlatform targetPlatform = null;
            if (!TextUtils.isEmpty(name)) {
                if (name.equals("wxtimeline")) {
                    targetPlatform = SharePlatform.WEIXIN_CIRCLE;
                } else if (name.equals("wxsession")) {
                    targetPlatform = SharePlatform.WEIXIN;
                } else {
                    SharePlatform[] platforms = SharePlatform.values();
                    for (SharePlatform platform : platforms) {
                        if (platform.toString().trim().equals(name)) {
                            targetPlatform = platform;
                            break;
                        }
                    }
                }
            }
            return targetPlatform;
        }

        SharePlatform(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }

        /**
         * The switch has only a default branch, so every constant reports true; isRestricted and
         * getPriority likewise give false and 0 for all constants.
         */
        public boolean isSupported() {
            boolean supported = true;
            switch (this) {
                default:
                    break;
            }
            return supported;
        }

        public boolean isRestricted() {
            boolean restricted = false;
            switch (this) {
                default:
                    break;
            }
            return restricted;
        }

        public int getPriority() {
            int priority = 0;

            switch (this) {
                default:
                    break;
            }
            return priority;
        }

        /**
         * Builds a new eight-entry array on each call, so a caller may change it without affecting
         * later calls.
         */
        public static SharePlatform[] getDefaultPlatforms() {
            SharePlatform[] platforms = {
                    SharePlatform.SINA, SharePlatform.DOUBAN, SharePlatform.QZONE,
                    SharePlatform.TENCENT, SharePlatform.RENREN, SharePlatform.SMS,
                    SharePlatform.EMAIL, SharePlatform.WEIXIN};
            return platforms;
        }

        /**
         * Four-entry subset of the defaults, also built anew per call.
         */
        public static SharePlatform[] getFallbackPlatforms() {
            SharePlatform[] platforms = {
                    SharePlatform.SINA, SharePlatform.DOUBAN, SharePlatform.TENCENT,
                    SharePlatform.RENREN};
            return platforms;
        }
    }

    /**
     * Deletes the direct entries of the share directory, returning early when the path is not a
     * directory or is empty. File.delete fails on non-empty subdirectories, so those are left in
     * place.
     */
    public void clearShareCache() {
        String dirPath = AppConfig.getBaseDir() + shareDirName;
        File file = new File(dirPath);
        if (!file.isDirectory()) {
            return;
        }
        File[] files = file.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }
        for (File f : files) {
            if (f != null && f.exists()) {
                f.delete();
            }
        }
    }
}
