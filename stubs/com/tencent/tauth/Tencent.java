/*
 * Stand-in for the Tencent QQ open SDK (not served by any registry). It acts as an installed QQ:
 * login makes a user and answers {openid, access_token, expires_in}; a share is checked (title and
 * link, or a local image file) and answered with success or an error. Answers are posted to the main
 * thread, as the SDK delivers them.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class Tencent {
    private String openId;
    private String accessToken;

    public static Tencent createInstance(String appId, Context context) {
        // The app id and context are ignored here; the SDK binds the instance to the app id.
        return new Tencent();
    }

    /**
     * Answers at once with a random openid and token, where the SDK first has the user approve in
     * QQ.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        final JSONObject answer = new JSONObject();
        try {
            answer.put("ret", 0);
            answer.put("openid", openId);
            answer.put("access_token", accessToken);
            answer.put("expires_in", 7776000);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        post(listener, answer, null);
        return 0;
    }

    public void logout(Context context) {
        openId = null;
        accessToken = null;
    }

    /**
     * Nothing is sent here; the SDK hands the share to QQ.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        boolean ok;
        if (params.getInt("req_type") == 5) {
            ok = isFile(params.getString("imageLocalUrl"));
        } else {
            ok = !TextUtils.isEmpty(params.getString("title")) && !TextUtils.isEmpty(params.getString("targetUrl"));
        }
        answerShare(listener, ok);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        ArrayList<String> images = params.getStringArrayList("imageUrl");
        answerShare(listener, !TextUtils.isEmpty(params.getString("title"))
                && !TextUtils.isEmpty(params.getString("targetUrl")) && images != null);
    }

    /**
     * Answers are delivered at once, so no activity result is pending.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private static boolean isFile(String path) {
        return path != null && new File(path).isFile();
    }

    private void answerShare(IUiListener listener, boolean ok) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("ret", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        post(listener, ok ? answer : null, ok ? null : new UiError());
    }

    private static void post(final IUiListener listener, final Object answer, final UiError error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onError(error);
                } else {
                    listener.onComplete(answer);
                }
            }
        });
    }
}
