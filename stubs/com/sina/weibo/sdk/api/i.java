/* Stand-in for the Sina Weibo SDK (obfuscated names as the app calls them; not served by any registry): a message with text and picture. */
package com.sina.weibo.sdk.api;

public class i {
    public TextObject a;
    public ImageObject b;
}
