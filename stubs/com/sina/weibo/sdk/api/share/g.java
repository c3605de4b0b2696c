/* Stand-in for the Sina Weibo SDK (obfuscated names as the app calls them; not served by any registry): the share API. */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface g {
    /** Whether the Weibo client is installed. */
    boolean a();

    /** Whether the client supports the share API. */
    boolean b();

    /** The client's API level. */
    int c();

    /** Registers the app with the client. */
    boolean d();

    /** Hands an answer carried by the intent to the listener, and keeps the listener for later answers. */
    boolean a(Intent intent, f.b listener);

    /** Sends a share request to the client. */
    boolean a(Activity activity, b request);
}
