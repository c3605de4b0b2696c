/* Stand-in for the Sina Weibo SDK (obfuscated names as the app calls them; not served by any registry): the sign-in handler. It acts as an installed Weibo: sign-in makes a user and answers
 * {uid, access_token, expires_in} to the listener on the main thread. */
package com.sina.weibo.sdk.a.a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.a.c;

import java.util.Random;
import java.util.UUID;

public class a_2 {
    public a_2(Activity activity, com.sina.weibo.sdk.a.a_2 authInfo) {
    }

    /** Sign-in through the Weibo client. */
    public void a(c listener) {
        authorize(listener);
    }

    /** Sign-in through the web page. */
    public void c(c listener) {
        authorize(listener);
    }

    /** Answers are delivered at once, so no activity result is pending. */
    public void a(int requestCode, int resultCode, Intent data) {
    }

    private void authorize(final c listener) {
        final Bundle values = new Bundle();
        values.putString("uid", String.valueOf(1000000000L + new Random().nextInt(900000000)));
        values.putString("access_token", "2.00" + UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", "157679999");
        values.putString("userName", "weibo_" + values.getString("uid"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }
}
