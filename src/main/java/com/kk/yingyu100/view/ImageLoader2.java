/*
 * Loads page bitmaps either from a local database through AsyncDbHelper or over the network
 * through a Volley RequestQueue, and shares each result among all callers that ask for the same
 * page id. get2 answers from the LRU cache when it can. Otherwise it registers an ImageContainer
 * in a RequestHolder kept in inFlight, joining an existing load for that id or starting a new one.
 * deliverBitmap and deliverError move a finished holder from inFlight to ready, and a
 * BatchDispatcher posted on the main looper delivers everything in ready together after
 * batchDelayMs. The maps are plain HashMaps, and only get2 checks that it runs on the main thread.
 */
package com.kk.yingyu100.view;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.kk.yingyu100.data.AsyncDbHelper;
import com.kk.yingyu100.utils.LogUtils;

import java.util.HashMap;
import java.util.LinkedList;

public class ImageLoader2 {
    private static final String logTag = "ImageDatabaseLoader";
    private static final boolean enableLog = true;
    private final RequestQueue requestQueue;

    private final BitmapLruCache cache;

    /**
     * Milliseconds a finished result waits before batch delivery; the constructor sets 100 and
     * nothing in this class changes it.
     */
    private int batchDelayMs;
    /**
     * Loads still running, keyed by page id; there is one holder per id, which is how duplicate
     * requests share a single load.
     */
    private final HashMap<String, RequestHolder> inFlight;
    /**
     * Finished holders waiting for the next BatchDispatcher run; it is package-private because
     * BatchDispatcher reads and clears it.
     */
    final HashMap<String, RequestHolder> ready;
    /**
     * Non-null from the moment a dispatcher is posted until it runs; enqueueBatch uses it to keep
     * only one posted at a time.
     */
    Runnable batchRunnable;
    private final Handler mainHandler;

    /**
     * Starts a database read for one page as soon as it is constructed; its only state is the
     * cancelled flag that FetchDataCallback checks before delivering.
     */
    class RemoteFetch {
        boolean cancelled;

        public RemoteFetch(String dbPath, String pageId) {
            // pageId must be a decimal integer; otherwise parseInt throws NumberFormatException
            // before the load starts and before get2 records a holder.
            int id = Integer.parseInt(pageId);
            AsyncDbHelper helper = AsyncDbHelper.getInstance();
            FetchDataCallback callback = new FetchDataCallback(this, ImageLoader2.this, pageId);
            helper.getBitmap(0, dbPath, id, callback);
        }

        public void cancel() {
            cancelled = true;
        }
    }

    public ImageLoader2(RequestQueue requestqueue, BitmapLruCache bitmaplrucache) {
        batchDelayMs = 100;
        inFlight = new HashMap();
        ready = new HashMap();
        mainHandler = new Handler(Looper.getMainLooper());
        cache = bitmaplrucache;
        requestQueue = requestqueue;
    }

    /**
     * flag picks the source: true reads the page from dbPath by its numeric id, and false uses
     * pageId as a Volley image URL. The listener is always called synchronously once with true,
     * either with the cached bitmap or with an empty container for a placeholder; on a miss, the
     * real result follows later from BatchDispatcher.
     */
    public ImageContainer get2(boolean flag, String dbPath, String pageId, ImageListener imagelistener) {
        checkMainThread();
        Bitmap bitmap = (Bitmap)cache.getBitmap(pageId);
        if(bitmap != null)
        {
            // A cache hit returns a container with no listener, so cancelRequest on it does
            // nothing.
            ImageContainer imagecontainer2 = new ImageContainer(bitmap, pageId, null);
            imagelistener.onResponse(imagecontainer2, true);
            return imagecontainer2;
        }
        ImageContainer imagecontainer = new ImageContainer(null, pageId, imagelistener);
        imagelistener.onResponse(imagecontainer, true);
        // A second request for a page that is already loading only joins the existing holder; no
        // new load starts.
        RequestHolder requestholder = (RequestHolder)inFlight.get(pageId);
        if(requestholder != null)
        {
            requestholder.addContainer(imagecontainer);
            return imagecontainer;
        }
        if(flag)
        {
            RemoteFetch remotefetch = new RemoteFetch(dbPath, pageId);
            inFlight.put(pageId, new RequestHolder(remotefetch, imagecontainer));
        } else
        {
            // Volley decodes the image within 720 by 1016 pixels in RGB_565, which uses two bytes
            // per pixel.
            ImageRequest imagerequest = new ImageRequest(pageId, new BitmapResponseListener(this, pageId), 720, 1016, Bitmap.Config.RGB_565, new ImageErrorListener(this, pageId));
            requestQueue.add(imagerequest);
            inFlight.put(pageId, new RequestHolder(imagerequest, imagecontainer));
        }
        return imagecontainer;
    }

    void deliverError(String pageId, VolleyError volleyerror)
    {
        // Does nothing when no holder is in flight for the id, for example after all its
        // containers cancelled.
        RequestHolder requestholder = (RequestHolder)inFlight.remove(pageId);
        if(requestholder != null)
        {
            requestholder.setError(volleyerror);
            enqueueBatch(pageId, requestholder);
        }
    }

    // Collects finished requests and delivers them together after a short delay.
    private void enqueueBatch(String pageId, RequestHolder requestholder)
    {
        ready.put(pageId, requestholder);
        if(batchRunnable == null)
        {
            batchRunnable = new BatchDispatcher(this);
            // Example: results arriving at 0 ms and 60 ms both land in ready and are delivered
            // together by the one dispatcher posted at 0 ms, at about 100 ms.
            mainHandler.postDelayed(batchRunnable, batchDelayMs);
        }
    }

    void deliverBitmap(String pageId, Bitmap bitmap)
    {
        // Empty ids are dropped; a missing bitmap is delivered as an error, so its waiters are
        // answered and a later request for the id loads again.
        if(TextUtils.isEmpty(pageId) || bitmap == null)
        {
            if(TextUtils.isEmpty(pageId))
                Log.v("ImageDatabaseLoader", "ImageDatabaseLoader.onGetImageSuccess()  = 1");
            if(bitmap == null) {
                Log.v("ImageDatabaseLoader", "ImageDatabaseLoader.onGetImageSuccess()  = 2");
                deliverError(pageId, new VolleyError("no image for " + pageId));
            }
            return;
        }
        // The bitmap is cached before the inFlight lookup, so a result with no waiting holder
        // still serves later get2 calls.
        cache.putBitmap(pageId, bitmap);
        RequestHolder requestholder = (RequestHolder)inFlight.remove(pageId);
        if(requestholder != null)
        {
            // The bitmap is kept on the holder, and BatchDispatcher copies it into each container.
            requestholder.bitmap = bitmap;
            enqueueBatch(pageId, requestholder);
            return;
        } else
        {
            Log.v("ImageDatabaseLoader", (new StringBuilder()).append("ImageDatabaseLoader.onGetImageSuccess()  = 3  num:").append(new Throwable().getStackTrace()[0].getLineNumber()).toString());
            return;
        }
    }

    private void checkMainThread()
    {
        // Compares loopers, so any other thread fails, including one with no looper at all, for
        // which myLooper returns null.
        if(Looper.myLooper() != Looper.getMainLooper())
            throw new IllegalStateException("ImageLoader must be invoked from the main thread.");
        else
            return;
    }

    /**
     * onResponse gets true for the synchronous call from get2 and false from BatchDispatcher; a
     * call with true may carry a null bitmap.
     */
    public interface ImageListener
    {
        void onResponse(ImageContainer imagecontainer, boolean flag);

        void onError(VolleyError volleyerror);
    }
    /**
     * One caller's handle on a load: requestUrl is the page id or URL used as the map key, and
     * bitmap is filled in when the result is delivered.
     */
    public class ImageContainer {
        public Bitmap bitmap;
        public final String requestUrl;
        final ImageListener listener;

        public ImageContainer(Bitmap bitmap, String requestUrl, ImageListener imagelistener) {
            this.bitmap = bitmap;
            this.requestUrl = requestUrl;
            listener = imagelistener;
        }

        /**
         * inFlight is searched first and ready second, so a cancel still takes effect after the
         * load finished but before the batch ran; removing the last container of an in-flight
         * holder also cancels its load.
         */
        public void cancelRequest() {
            if (listener != null) {
                RequestHolder requestholder = (RequestHolder) inFlight.get(requestUrl);
                if (requestholder != null) {
                    boolean flag = requestholder.removeContainer(this);
                    if (flag)
                        inFlight.remove(requestUrl);
                } else {
                    requestholder = (RequestHolder) ready.get(requestUrl);
                    if (requestholder != null) {
                        requestholder.removeContainer(this);
                        // An emptied ready holder is dropped, so the next batch does not visit it.
                        if (requestholder.containers.size() == 0)
                            ready.remove(requestUrl);
                    }
                }
            }
        }
    }
    /**
     * Groups every container waiting on one load; exactly one of remoteFetch or volleyRequest is
     * set, depending on the constructor, and bitmap or error is filled in when the load ends.
     */
    class RequestHolder {
        private final RemoteFetch remoteFetch;
        private final Request<?> volleyRequest;
        final LinkedList<ImageContainer> containers = new LinkedList();
        private VolleyError error;
        Bitmap bitmap;

        public void setError(VolleyError volleyerror) {
            error = volleyerror;
        }

        public VolleyError getError() {
            return error;
        }

        public void addContainer(ImageContainer imagecontainer) {
            containers.add(imagecontainer);
        }

        // Cancels the underlying load once no container waits for it.
        public boolean removeContainer(ImageContainer imagecontainer) {
            containers.remove(imagecontainer);
            boolean flag;
            if (containers.size() == 0) {
                if (remoteFetch != null)
                    remoteFetch.cancel();
                if (volleyRequest != null)
                    volleyRequest.cancel();
                flag = true;
            } else {
                flag = false;
            }
            return flag;
        }

        public RequestHolder(RemoteFetch remotefetch, ImageContainer imagecontainer) {
            remoteFetch = remotefetch;
            volleyRequest = null;
            containers.add(imagecontainer);
        }

        public RequestHolder(Request<?> request, ImageContainer imagecontainer) {
            remoteFetch = null;
            volleyRequest = request;
            containers.add(imagecontainer);
        }
    }
    /**
     * LRU cache measured in bytes rather than entries: max is a byte budget because sizeOf charges
     * row bytes times height. For example, a bitmap with 1440 row bytes and 1016 rows counts
     * 1,463,040.
     */
    public static class BitmapLruCache extends LruCache<String, Bitmap> {

        public BitmapLruCache(int max) {
            super(max);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return sizeOfBitmap(key, value);
        }

        protected int sizeOfBitmap(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }

        public Bitmap getBitmap(String pageId) {
            return (Bitmap) get(pageId);
        }

        public void putBitmap(String pageId, Bitmap value) {
            // An empty key only logs a warning and the entry is still stored; a null key or bitmap
            // makes LruCache.put throw.
            if(TextUtils.isEmpty(pageId)) {
                LogUtils.logWarning();
            }
            put(pageId, value);
        }
    }
}
