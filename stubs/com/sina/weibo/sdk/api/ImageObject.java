/* Stand-in for the Sina Weibo SDK (obfuscated names as the app calls them; not served by any registry): picture of a Weibo message. */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    public Bitmap imageData;

    public void b(Bitmap bitmap) {
        imageData = bitmap;
    }
}
