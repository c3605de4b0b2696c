/* Stand-in for the Sina Weibo SDK (obfuscated names as the app calls them; not served by any registry): sign-in callback. */
package com.sina.weibo.sdk.a;

import android.os.Bundle;

public interface c {
    void onComplete(Bundle values);

    void onWeiboException(com.sina.weibo.sdk.f.c e);

    void onCancel();
}
