/* Stand-in for the Sina Weibo SDK (obfuscated names as the app calls them; not served by any registry): answer to a share request (b: error code, 0 is success). */
package com.sina.weibo.sdk.api.share;

public class c {
    public String a;
    public int b;

    @Override
    public String toString() {
        return "transaction=" + a + " errCode=" + b;
    }
}
