/* Stand-in for Volley's NoImageCache (not in com.mcxiaoke.volley 1.0.19): an image cache that keeps nothing. */
package com.android.volley.toolbox;

import android.graphics.Bitmap;

public class NoImageCache implements ImageLoader.ImageCache {
    @Override
    public Bitmap getBitmap(String url) {
        return null;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
    }
}
