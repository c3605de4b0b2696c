/*
 * Turns the platform picked in a ShareDialog into a ShareHelper share call, using strings for that
 * platform from the fragment's resources, and then tells the optional ShareListener. Each of the
 * five handled platforms uses share_image as the picture except QQ, which uses share_image_qq. All
 * of them except SINA pass the download link as a separate argument.
 */
package com.kk.yingyu100.fragment;

import com.kk.yingyu100.R;
import com.kk.yingyu100.utils.ShareHelper;
import com.kk.yingyu100.utils.ShareHelper.SharePlatform;
import com.kk.yingyu100.view.ShareDialog;

class ShareCallback implements ShareDialog.ShareChannelListener {
    final BaseFragment fragment;
    final ShareHelper shareHelper;
    final BaseFragment.ShareListener listener;

    ShareCallback(BaseFragment fragment, ShareHelper shareHelper,  BaseFragment.ShareListener listener) {
        this.fragment = fragment;
        this.shareHelper = shareHelper;
        this.listener = listener;
    }

    @Override
    public void onChannelSelected(SharePlatform platform) {
        // WEIXIN_CIRCLE uses the friends text as its title and the general text as its body.
        // WEIXIN and QQ pair the app name with the friends text, and QZONE pairs the app name with
        // the general text.
        if (platform == SharePlatform.WEIXIN_CIRCLE) {
            String title = fragment.getString(R.string.share_content_friends);
            String text = fragment.getString(R.string.share_content_other);
            shareHelper.shareWithResId(platform, title, text, R.drawable.share_image,
                    "https://app.example/english/download/index.html");
        } else if (platform == SharePlatform.WEIXIN) {
            String text = fragment.getString(R.string.app_name);
            String content = fragment.getString(R.string.share_content_friends);
            shareHelper.shareWithResId(platform, text, content, R.drawable.share_image,
                    "https://app.example/english/download/index.html");
        } else if (platform == SharePlatform.SINA) {
            // SINA gets no title and no separate link; the link is appended to the body text
            // instead.
            String content = fragment.getString(R.string.share_content_other)
                    + "https://app.example/english/download/index.html";
            shareHelper.shareWithResId(platform, "", content, R.drawable.share_image, "");
        } else if (platform == SharePlatform.QZONE) {
            String title = fragment.getString(R.string.app_name);
            String content = fragment.getString(R.string.share_content_other);
            shareHelper.shareWithResId(platform, title, content, R.drawable.share_image,
                    "https://app.example/english/download/index.html");
        } else if (platform == SharePlatform.QQ) {
            String title = fragment.getString(R.string.app_name);
            String content = fragment.getString(R.string.share_content_friends);
            shareHelper.shareWithResId(platform, title,  content, R.drawable.share_image_qq,
                    "https://app.example/english/download/index.html");
        }

        // Runs for any platform, including ones not matched above, which are not shared at all.
        if (listener != null) {
            listener.onPlatformSelected(platform);
        }
    }
}
