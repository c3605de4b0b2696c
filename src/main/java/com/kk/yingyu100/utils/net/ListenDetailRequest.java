/*
 * Fetches the sentence list of one listening item by POSTing its id, then turns the reply into
 * ListenSentence objects before handing it on. deliverResponse checks the status and feeds the
 * bytes of data.list through f.a and BlobCodec.decode. It wraps the result as an infos array and
 * parses that with Gson, turning each failure into a VolleyError. The static helpers let callers
 * check the shared Volley disk cache for an id without building a request.
 */
package com.kk.yingyu100.utils.net;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.kk.yingyu100.imagecache.VolleyQueues;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.BlobCodec;
import com.sina.weibo.sdk.h.f;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListenDetailRequest extends CacheJsonRequest<ListenDetailRequest.ListenDetail>{
	
	private static final String URL = "https://service.example/api/listening/sentences.do";
	private final String mId;
		
	public  static String getCacheKey(String id){
		// hasCache looks entries up under the service URL with the item id appended.
		return URL + id;
	}
	
	public static boolean hasCache(Context context, String id){
		try {
			// A missing entry or unsupported charset throws inside the try, so any failure returns
			// false; true only when the cached body decodes to non-empty text.
			Cache.Entry entry = VolleyQueues.getQueue(context).getCache().get(getCacheKey(id));
			NetworkResponse response = new NetworkResponse(entry.data, entry.responseHeaders);
			String result = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			return !TextUtils.isEmpty(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public ListenDetailRequest(Response.Listener<ListenDetail> listener,
			Response.ErrorListener errorListener, String id, String audioUrl) {
		super(ListenDetail.class, Method.POST, URL, listener, errorListener);
		// Only the id is kept; getParams sends it as the listeningId form field.
		mId = id;
	}

	@Override
	protected Map<String,String> getParams() throws AuthFailureError {   
        Map<String,String> params = new HashMap<String,String>();   
        params.put("listeningId", mId);  
        return params;
	}; 
	
	@Override
	protected void deliverResponse(ListenDetail response) {
		// The status is compared as the string "200", so a missing reply or any other status goes
		// to the error listener.
		if(response == null || !"200".equals(response.status)){
			deliverError(new VolleyError("no data"));
		}else{
			byte[] bytes = f.a(response.data.list.getBytes());
			int length = bytes.length;
			int count = length/16;
			// Truncates to whole 16-byte blocks: 37 bytes gives count 2 and length 32, while
			// anything under 16 leaves length 0 and json null.
			length = count*16;//must be 16*n
			final int min_length = 16;
			String json = null;
			if(length >= min_length){
				json = "{\"infos\":" + BlobCodec.decode(bytes, length) + "}";
			}
			if(json != null){
				try {
					// Only infos is copied from the wrapped parse, so status, message and data
					// from the server reply stay on the object delivered.
					response.infos = new Gson().fromJson(json, ListenDetail.class).infos;
					super.deliverResponse(response);
				} catch (Exception e) {
					// Frame 0 of a fresh Throwable is this method, so the report names this file
					// and line, plus the error and the JSON text.
					StackTraceElement[] elements = new Throwable().getStackTrace();
					StackTraceElement element = elements[0];
					Analytics.reportError(element.getFileName()+":" + element.getLineNumber(), 
							e.toString() + " json:" + json, "error_gson", "error_gson_key");
					deliverError(new VolleyError("decrypt failed"));
				}catch (Error e) {
					StackTraceElement[] elements = new Throwable().getStackTrace();
					StackTraceElement element = elements[0];
					Analytics.reportError(element.getFileName()+":" + element.getLineNumber(), 
							e.toString() + " json:" + json, "error_gson", "error_gson_key");
					deliverError(new VolleyError("decrypt failed"));
				}
			}else{
				deliverError(new VolleyError("decrypt failed"));
			}
		}
	}
	
	/**
	 * Gson target for both the server reply (status, message, data.list) and the wrapped text
	 * (infos).
	 */
	public class ListenDetail{
		public String status;
		public String message;
		public Data data;
		public List<ListenSentence> infos;
		
		public class Data{
			public String list;
		}
		
		public class ListenSentence{
			public String english;
			public String chinese;
			public int audioSt;
		}
	}
}
