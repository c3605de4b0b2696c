/*
 * Hands out two process-wide Volley queues, one backed by a given cache and one by NoCache, each
 * created and started on first request and returned unchanged afterwards. Every HurlStack here
 * passes each request url through AppConfig.serverUrl before connecting.
 */
package com.kk.yingyu100.imagecache;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.Volley;
import com.kk.yingyu100.utils.AppConfig;
import com.kk.yingyu100.utils.LogUtils;

public class VolleyQueues {

	private static RequestQueue queue;

	private static RequestQueue queueNoCache;


	public static RequestQueue getQueue(Context context) {
		if (queue != null) return queue;

		queue = Volley.newRequestQueue(context, new HurlStack(AppConfig::serverUrl));
		
		return queue; 

	}

	public static RequestQueue getQueueWithCache(Context context, Cache cache) {
		// Once queue exists the cache argument is ignored, and getQueue fills the same field, so
		// the first of these calls decides the queue's cache.
		if (queue != null) {
			return queue;
		}
		queue = newRequestQueue(cache);
		
		return queue;
	}

	public static RequestQueue getNoCacheQueue(Context context) {
		if (queueNoCache != null) return queueNoCache;
		
		Cache cache = new NoCache();

		queueNoCache = newRequestQueue(cache);
		
		return queueNoCache;
	}

	private static RequestQueue newRequestQueue(Cache cache) {
		RequestQueue newQueue = new RequestQueue(cache, new BasicNetwork(new HurlStack(AppConfig::serverUrl)));
		newQueue.start();
		return newQueue;
	}

	public static RequestQueue getExistingQueue() {
		if (queue != null) {
			return queue;
		}
		// Callers get null until getQueue or getQueueWithCache has run.
		LogUtils.logError("RequestQueue not initialized");
		return null;
	}

}
