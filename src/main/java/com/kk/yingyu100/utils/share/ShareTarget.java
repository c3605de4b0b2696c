package com.kk.yingyu100.utils.share;

import android.content.Intent;
import android.graphics.Bitmap;

/**
 * 分享方式接口
 */
public interface ShareTarget {

    /**
     * Result codes carried in Message.what by the QQ and Qzone handlers.
     */
    int MSG_FAILED = 0;
    int MSG_SUCCESS = 1;
    int MSG_CANCEL = 2;

    /**
     * 分享方法
     * @param title 标题
     * @param desc 描述
     * @param image 图片, Bitmap 或图片地址
     * @param url 跳转地址
     */
    void share(String title, String desc, Object image, String url);

    /**
     * Not every target implements the image-only methods; some leave them as empty bodies.
     */
    void shareBitmap(Bitmap bitmap);

    /**
     * 分享图片
     *
     * @param path 图片路径
     */
    void shareImageUrl(String path);

    void handleActivityResult(int requestCode, int resultCode, Intent data);

}
