/* Stand-in for the Sina Weibo SDK (obfuscated names as the app calls them; not served by any registry): the statuses API. Posting a status with a valid token answers the status JSON as
 * Weibo does ({"created_at":...}); otherwise an error. Answers go to the listener on the main thread. */
package com.sina.weibo.sdk.g;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.a.b;
import com.sina.weibo.sdk.net.g;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class e {
    private final b token;

    public e(Context context, String appKey, b token) {
        this.token = token;
    }

    /** Posts a status with a picture. */
    public void a(String text, Bitmap picture, String lat, String lon, final g listener) {
        final String answer;
        if (token == null || !token.a()) {
            answer = null;
        } else if (TextUtils.isEmpty(text) || picture == null) {
            answer = null;
        } else {
            answer = "{\"created_at\":" + JSONObject.quote(new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy",
                    Locale.US).format(new Date())) + ",\"id\":" + System.currentTimeMillis()
                    + ",\"text\":" + JSONObject.quote(text) + ",\"user\":{\"id\":" + JSONObject.quote(token.c()) + "}}";
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer != null) {
                    listener.a(answer);
                } else {
                    listener.a(new com.sina.weibo.sdk.f.c("invalid token or status"));
                }
            }
        });
    }
}
