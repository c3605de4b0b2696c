/* Stand-in for the Sina Weibo SDK (obfuscated names as the app calls them; not served by any registry): the app's key, redirect and scope for sign-in. */
package com.sina.weibo.sdk.a;

import android.content.Context;

public class a_2 {
    public a_2(Context context, String appKey, String redirectUrl, String scope) {
    }
}
