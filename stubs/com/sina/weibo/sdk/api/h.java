/* Stand-in for the Sina Weibo SDK (obfuscated names as the app calls them; not served by any registry): a text-only message. */
package com.sina.weibo.sdk.api;

public class h {
    public TextObject a;
}
