/* Stand-in for the Sina Weibo SDK (obfuscated names as the app calls them; not served by any registry): the access token (uid, token, expiry). */
package com.sina.weibo.sdk.a;

import android.os.Bundle;
import android.text.TextUtils;

public class b {
    private String uid;
    private String token;
    private String userName;
    private long expiresTime;

    /** Reads the token from a sign-in answer. */
    public static b a(Bundle values) {
        b t = new b();
        t.uid = values.getString("uid");
        t.token = values.getString("access_token");
        t.userName = values.getString("userName");
        String expiresIn = values.getString("expires_in");
        if (!TextUtils.isEmpty(expiresIn)) {
            t.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        }
        return t;
    }

    /** Whether the token is there and not expired. */
    public boolean a() {
        return !TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis();
    }

    public String c() {
        return uid;
    }

    public String d() {
        return token;
    }

    public String e() {
        return userName;
    }

    public long f() {
        return expiresTime;
    }

    public void b(String uid) {
        this.uid = uid;
    }

    public void c(String token) {
        this.token = token;
    }

    public void a(long expiresTime) {
        this.expiresTime = expiresTime;
    }
}
