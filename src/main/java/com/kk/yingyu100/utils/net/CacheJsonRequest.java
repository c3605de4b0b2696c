/*
 * Gson request that copies each response body into the RequestQueue's Volley Cache and, when the
 * network fails, replays the stored body to the success listener. Parsing, error delivery and the
 * cache methods reach the cache through mRequestQueue, so the request must first be added to a
 * queue; Volley then calls setRequestQueue. The cache key comes from the URL and the param values,
 * so setParams must be called before the request runs. getImageLoader also builds a Volley
 * ImageLoader backed by an in-memory bitmap cache.
 */
package com.kk.yingyu100.utils.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.kk.yingyu100.stats.Analytics;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

public class CacheJsonRequest<T> extends Request<T> {

	private RequestQueue mRequestQueue;
	private Map<String, String> mParams;
	private Class<T> mClass;

	private com.android.volley.toolbox.ImageLoader mImageLoader;

	private Listener<T> mListener;

	private boolean mCacheReplayed;

	public CacheJsonRequest(Class<T> clz, int method, String url,
			Listener<T> listener, ErrorListener errorListener) {
		// The error listener goes to Volley, which invokes it from super.deliverError.
		super(method, url, errorListener);
		mListener = listener;
		mClass = clz;

	}

	public CacheJsonRequest(Class<T> clz, String url, Listener<T> listener,
			ErrorListener errorListener) {
		this(clz, Method.POST, url, listener, errorListener);
	}

	public void setParams(Map<String, String> params) {
		mParams = params;
	}


	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> result = null;
		String json = null;
		try {
			json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			json = new String(response.data);
		}
		// Caching happens before parsing, so a body is stored even when Gson then fails on it.
		save2Disk(json, response);

		Gson gson = new Gson();
		try {
			// On failure result stays null after the report; deliverError takes a null parse of
			// the cached body as no cache and passes the original error on.
			result = Response.success(gson.fromJson(json, mClass), HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			StackTraceElement[] stackTraceElements = new Throwable()
					.getStackTrace();
			StackTraceElement stackTraceElement = stackTraceElements[0];
			Analytics.reportError(stackTraceElement.getFileName() + ":"
					+ stackTraceElement.getLineNumber(), e.toString()
					+ " json" + ":" + json, "error_gson",
					"error_gson_key");

		} catch (Error e) {
			StackTraceElement[] stackTraceElements = new Throwable()
					.getStackTrace();
			StackTraceElement stackTraceElement = stackTraceElements[0];
			Analytics.reportError(stackTraceElement.getFileName() + ":"
					+ stackTraceElement.getLineNumber(), e.toString()
					+ " json" + ":" + json, "error_gson",
					"error_gson_key");
		}
		return result;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {

		// An empty map counts as no params, so the base Request result is used instead.
		if (mParams != null && mParams.size() > 0) {
			return mParams;
		}
		return super.getParams();
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}

	@Override
	public Request<?> setRequestQueue(RequestQueue requestQueue) {
		mRequestQueue = requestQueue;
		// Volley calls this when the request is added to a queue; every cache method below depends
		// on it.
		return super.setRequestQueue(requestQueue);
	}

	/**
	 * 清除全部缓存
	 */
	public void clearCache() {
		mRequestQueue.getCache().clear();
	}

	/**
	 * 只清除指定KEY的缓存
	 */
	public void clearCache(String url) {
		// Entries written by save2Disk sit under getKey, which equals the URL only when there are
		// no params.
		mRequestQueue.getCache().remove(url);
	}

	protected void save2Disk(String json, NetworkResponse response) {

		Cache.Entry getFromDisk = getFromDisk();

		boolean save = true;
		// Writes only when nothing is stored yet or the stored body, decoded again, differs.
		// Replaying a cached body through parseNetworkResponse therefore does not rewrite it.
		if (getFromDisk == null || !json.equals(getCachedJson())) {
			save = true;
		} else {
			save = false;
		}
		if (save) {
			Cache cache = mRequestQueue.getCache();
			Cache.Entry entry = new Cache.Entry();
			// Stored with the header charset while the original headers are kept, so reading it
			// back decodes with the same charset.
			try {
				entry.data = json.getBytes(HttpHeaderParser.parseCharset(response.headers));
			} catch (UnsupportedEncodingException e) {
				entry.data = json.getBytes();
			}
			entry.responseHeaders = response.headers;
			cache.put(getKey(), entry);
		}
	}

	private String getKey() {
		StringBuilder filestr = new StringBuilder();
		// Example: URL /list with params id=5 and page=2 gives the key /list52. Values are
		// appended in the map's iteration order, without param names or separators.
		filestr.append(getUrl());
		Map<String, String> param = null;
		try {
			param = getParams();
		} catch (AuthFailureError e) {
			// If getParams fails, the key is just the URL.
			e.printStackTrace();
		}
		if (param != null && param.size() > 0) {
			Iterator<Map.Entry<String, String>> iterator = param.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> next = iterator.next();
				filestr.append(next.getValue());
			}
		}
		return filestr.toString();
	}

	public Cache.Entry getFromDisk() {
		// Null when nothing is stored under this request's key.
		Cache.Entry method = mRequestQueue.getCache().get(getKey());
		return method;
	}

	private String getCachedJson() {
		String json = null;
		Cache.Entry fromDisk = getFromDisk();
		if (fromDisk != null) {
			NetworkResponse networkResponse = new NetworkResponse(
					fromDisk.data, fromDisk.responseHeaders);
			try {
				json = new String(networkResponse.data,
						HttpHeaderParser.parseCharset(networkResponse.headers));
			} catch (UnsupportedEncodingException e) {
				// With an unknown charset null is returned, which save2Disk treats as a changed
				// body.
				e.printStackTrace();
			}
		}
		return json;
	}

	@Override
	public void deliverError(VolleyError error) {
		// On any network error a cached body is parsed and handed to the success listener as if it
		// had just arrived; once only, so an error raised while delivering that body reaches the
		// error listener.
		Cache.Entry fromDisk = getFromDisk();
		if (fromDisk != null && !mCacheReplayed) {
			mCacheReplayed = true;
			NetworkResponse networkResponse = new NetworkResponse(
					fromDisk.data, fromDisk.responseHeaders);
			Response<T> response = parseNetworkResponse(networkResponse);
			if (response != null) {
				deliverResponse(response.result);
				return;
			}
		}
		super.deliverError(error);
	}

	public com.android.volley.toolbox.ImageLoader getImageLoader(RequestQueue requestQueue) {
		// Built on the first call only; later calls return the same loader whatever queue they
		// pass.
		if (mImageLoader == null) {
			// The capacity is in bytes to match BitmapLruCache.sizeOf, so a 256 MB heap limit
			// gives 32 MB.
			int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
			BitmapLruCache cache = new BitmapLruCache(this, maxSize);
			ImageCacheAdapter adapter = new ImageCacheAdapter(this, cache);
			mImageLoader = new com.android.volley.toolbox.ImageLoader(requestQueue, adapter);
		}
		return mImageLoader;
	}

}
