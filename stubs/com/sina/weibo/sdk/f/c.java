/* Stand-in for the Sina Weibo SDK (obfuscated names as the app calls them; not served by any registry): an SDK error. */
package com.sina.weibo.sdk.f;

public class c extends RuntimeException {
    public c(String message) {
        super(message);
    }
}
