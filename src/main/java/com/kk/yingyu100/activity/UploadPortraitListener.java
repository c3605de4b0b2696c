/*
 * Finishes a portrait upload on UserInfoActivity. Every callback hides the loading view and
 * re-enables inputs. For request id 15000, a true result marks the profile as changed and clears
 * the cached image. It then copies the newly saved portrait file to a path named by the MD5 of the
 * portrait url, broadcasts a user-info refresh and shows the new picture.
 */
package com.kk.yingyu100.activity;

import com.kk.yingyu100.utils.SignatureUtil;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.kk.yingyu100.R;
import com.kk.yingyu100.utils.AppConfig;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.net.ImageLoader;
import com.kk.yingyu100.utils.net.login.AsyncHttpBase;

import java.io.File;

class UploadPortraitListener implements AsyncHttpBase.OnHttpRequestFinished {

    final UserInfoActivity activity;

    UploadPortraitListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onHttpRequestBack(int id, Object result) {
        activity.loadingView.setVisibility(View.GONE);
        activity.setInputsEnabled(true);
        // Any other id only hides the loading view and enables the inputs.
        if (id == 15000) {
            // For this id the result must be a Boolean, since unboxing null would throw.
            if ((Boolean) result) {
                activity.changed = true;
                ImageLoader imageLoader = ImageLoader.getInstance(activity);
                String portraitUrl = AppConfig.getUserInfo().getPortrait();
                imageLoader.deleteImageCache(portraitUrl);
                String localPath = AppConfig.getBaseDir() + "image/portarit.png";
                File origin = new File(localPath);
                String currentPortraitUrl = AppConfig.getUserInfo().getPortrait();
                // The destination file name is the hex MD5 of the url's bytes, so it depends only
                // on the url string.
                localPath = AppConfig.getBaseDir() + "image/" + SignatureUtil.md5Hex(currentPortraitUrl.getBytes());
                AppUtils.copyFile(origin, new File(localPath));
                // The source file is deleted after the copy attempt, leaving only the url-named
                // copy.
                if (origin.exists()) {
                    origin.delete();
                }
                Intent intent = new Intent("param_login_success_getuserinfo");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                activity.portraitBitmap = activity.loadBitmap(localPath);
                // If the copied file does not decode into a bitmap, the image loader fetches the
                // portrait by url instead.
                if (activity.portraitBitmap == null) {
                    imageLoader.DisplayImage(portraitUrl, activity.portraitView, -1);
                } else {
                    activity.portraitView.setImageBitmap(activity.portraitBitmap);
                }
            } else {
                Toast.makeText(activity, R.string.upload_protrait_failed, Toast.LENGTH_SHORT).show();
            }
        }
        activity.loadingView.setVisibility(View.GONE);
    }
}
