/* Stand-in for the Sina Weibo SDK (obfuscated names as the app calls them; not served by any registry): share request with a text and picture message. */
package com.sina.weibo.sdk.api.share;

public class n extends b {
    public com.sina.weibo.sdk.api.i c;

    @Override
    boolean hasContent() {
        return c != null && ((c.a != null && c.a.n != null && c.a.n.length() > 0)
                || (c.b != null && c.b.imageData != null));
    }
}
