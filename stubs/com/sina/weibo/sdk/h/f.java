/* Stand-in for the Sina Weibo SDK (obfuscated names as the app calls them; not served by any registry): its Base64 decoder, which the app uses on the
 * listening and reading sentence lists (the server sends the encrypted list as Base64 text). */
package com.sina.weibo.sdk.h;

import android.util.Base64;

public class f {
    public static byte[] a(byte[] text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
