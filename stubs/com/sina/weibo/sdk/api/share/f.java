/* Stand-in for the Sina Weibo SDK (obfuscated names as the app calls them; not served by any registry): handlers of the Weibo client's answers. */
package com.sina.weibo.sdk.api.share;

public interface f {
    interface b {
        void a(c response);
    }
}
