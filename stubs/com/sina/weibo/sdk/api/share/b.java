/* Stand-in for the Sina Weibo SDK (obfuscated names as the app calls them; not served by any registry): base of a share request (a: transaction). */
package com.sina.weibo.sdk.api.share;

public abstract class b {
    public String a;

    abstract boolean hasContent();
}
