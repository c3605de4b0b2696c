/* Stand-in for the Sina Weibo SDK (obfuscated names as the app calls them; not served by any registry): text of a Weibo message. */
package com.sina.weibo.sdk.api;

public class TextObject {
    public String n;
}
