/*
 * Receives the result of a database bitmap load started by ImageLoader2.RemoteFetch and forwards
 * it to the loader under the page id it was created with. A result that arrives after the fetch
 * was cancelled is dropped, so cancelled loads reach neither the loader's maps nor its cache.
 */
package com.kk.yingyu100.view;

import android.graphics.Bitmap;
import android.util.Log;

import com.kk.yingyu100.data.TaskExecutor;

class FetchDataCallback implements TaskExecutor.ResultCallback {
    final ImageLoader2.RemoteFetch fetch;
    final ImageLoader2 loader;
    final String key;

    FetchDataCallback(ImageLoader2.RemoteFetch remotefetch, ImageLoader2 imageloader2, String s) {
        this.fetch = remotefetch;
        this.loader = imageloader2;
        this.key = s;
    }

    @Override
    public void onResult(int what, Object obj) {
        // cancelled is set by RequestHolder.removeContainer once the last waiting container is
        // gone, and cancelRequest then removes the id from inFlight.
        if (!fetch.cancelled) {
            // The cast assumes the executor hands back a Bitmap or null; the what code is ignored.
            Bitmap bitmap1 = (Bitmap) obj;
            // A null result is logged here; deliverBitmap answers its waiters with an error.
            if (bitmap1 == null) {
                Log.v("ImageDatabaseLoader",
                        (new StringBuilder())
                                .append("ImageDatabaseLoader.Request.Request(...).new OnDataAvailable() {...}.onDataBack()  =   num:")
                                .append(new Throwable().getStackTrace()[0]
                                        .getLineNumber()).toString());
            }
            // Appending to an empty string turns a null key into the text "null" instead of
            // passing null on.
            loader.deliverBitmap((new StringBuilder()).append("")
                    .append(key).toString(), bitmap1);
        }
    }

}
