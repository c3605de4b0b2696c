/* Stand-in for the Sina Weibo SDK (obfuscated names as the app calls them; not served by any registry): answer of an open API call. */
package com.sina.weibo.sdk.net;

public interface g {
    void a(String response);

    void a(com.sina.weibo.sdk.f.c e);
}
