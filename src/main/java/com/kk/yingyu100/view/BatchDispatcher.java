/*
 * Runs on the main looper after ImageLoader2's batch delay and answers the containers of every
 * finished request collected in the loader's ready map. For a request that ended with a bitmap,
 * the bitmap is copied into each container before its listener is called; for one that ended with
 * an error, onError is called. It then empties ready and clears batchRunnable so that the next
 * finished request schedules a new batch.
 */
package com.kk.yingyu100.view;

import android.util.Log;

import java.util.Iterator;

class BatchDispatcher implements Runnable {
    final ImageLoader2 loader;

    BatchDispatcher(ImageLoader2 imageloader2) {
        this.loader = imageloader2;
    }

    @Override
    public void run() {
        ImageLoader2.RequestHolder requestholder;
        for (Iterator iterator = loader.ready.values().iterator(); iterator
                .hasNext(); ) {
            requestholder = (ImageLoader2.RequestHolder) iterator.next();
            Iterator iterator1 = requestholder.containers.iterator();
            while (iterator1.hasNext()) {
                ImageLoader2.ImageContainer imagecontainer = (ImageLoader2.ImageContainer) iterator1
                        .next();
                // A container with no listener gets no callback and is only logged.
                if (imagecontainer.listener == null) {
                    Log.v("ImageDatabaseLoader", (new StringBuilder())
                            .append("ImageDatabaseLoader.batchResponse(...).new Runnable() {...}.run()  =   num:")
                            .append(new Throwable().getStackTrace()[0]
                                    .getLineNumber()).append("  pageid:")
                            .append(imagecontainer.requestUrl).toString());
                } else if (requestholder.getError() == null) {
                    // The second argument is false here, against the true that get2 passes for its
                    // immediate answer.
                    imagecontainer.bitmap = requestholder.bitmap;
                    imagecontainer.listener.onResponse(imagecontainer, false);
                } else {
                    imagecontainer.listener
                            .onError(requestholder.getError());
                }
            }
        }
        // Clearing batchRunnable is what lets enqueueBatch post the next dispatcher; while it is
        // set, new results only pile up in ready.
        loader.ready.clear();
        loader.batchRunnable = null;
    }

}
