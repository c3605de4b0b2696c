/*
 * GET request that decodes the response body into a BookInfoResp with Gson and hands it to the
 * caller's listener. The text is decoded with the charset from the response headers. Any Exception
 * or Error thrown while parsing is reported through Analytics together with the raw text and
 * becomes a ParseError, which Volley routes to deliverError. Both listeners are cleared after the
 * first delivery.
 */
package com.kk.yingyu100.utils.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.kk.yingyu100.stats.Analytics;

import java.io.UnsupportedEncodingException;

public class BookInfoRequest extends Request<BookInfoResp>{
	private Listener<BookInfoResp> mListener;
	/**
	 * Kept here instead of being passed to super, because deliverError is overridden to call it
	 * directly.
	 */
	private ErrorListener   	mErrorListener;
	
	public   BookInfoRequest(String url, Listener<BookInfoResp> listener, ErrorListener errorListener) {
		super(Method.GET,url,null);
		mListener = listener;
		mErrorListener = errorListener;
	}

	@Override
	protected Response<BookInfoResp> parseNetworkResponse(NetworkResponse response) {
		Response<BookInfoResp> result = null;
		Gson gson = new Gson();
		String json = null;
		try {
			json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform default charset.
			json = new String(response.data);
		}
		try{
			BookInfoResp resp = gson.fromJson(json, BookInfoResp.class);
			result = Response.success(resp, HttpHeaderParser.parseCacheHeaders(response));
		}catch(Exception e){
			// Frame 0 of a fresh Throwable is this method, so the report is tagged with this file
			// and line.
			StackTraceElement[] stackTraceElements  = new Throwable().getStackTrace(); 
			StackTraceElement stackTraceElement = stackTraceElements[0];
			Analytics.reportError(stackTraceElement.getFileName()+":"+stackTraceElement.getLineNumber(), 
					e.toString()+" json"+":"+json, "error_gson", "error_gson_key");
			result = Response.error(new ParseError(e));
		}catch(Error e){
			StackTraceElement[] stackTraceElements  = new Throwable().getStackTrace(); 
			StackTraceElement stackTraceElement = stackTraceElements[0];
			Analytics.reportError(stackTraceElement.getFileName()+":"+stackTraceElement.getLineNumber(), 
					e.toString()+" json"+":"+json, "error_gson", "error_gson_key");
			result = Response.error(new ParseError(e));
		}
		return result;
	}
	
	@Override
	protected void deliverResponse(BookInfoResp response) {
		if (mListener != null){
			mListener.onResponse(response);
			free();
		}
	}

	@Override
	public void deliverError(VolleyError error) {
		if (mErrorListener !=null){
			mErrorListener.onErrorResponse(error);
			free();
		}
	}
	/**
	 * Listeners will hold the references of some callers.</br>
	 * we have to delete the references as soon as possible.
	 */
	private void free(){
		mListener = null;
		mErrorListener = null;
	}
}
