/*
 * Abstract base for Volley requests: subclasses implement parseNetworkResponse, while this class
 * sends fixed User-Agent and Referer headers and optional form params. It passes the parsed result
 * or the error to the caller's listeners. The listeners are kept here rather than given to Volley.
 * Both are dropped after the first delivery of either kind, so any later delivery for the same
 * request reaches nobody.
 */
package com.kk.yingyu100.utils.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.kk.yingyu100.utils.AppConfig;

import java.util.HashMap;
import java.util.Map;

public abstract class BasicRequestEx<T> extends Request<T> {

	private Listener<T> mListener;
	private ErrorListener mErrorListener;
	/**
	 * Null when built by the first two constructors; Volley then sends no form body.
	 */
	private Map<String,String> mParams;	

	public BasicRequestEx(String url,Listener<T> listener,ErrorListener errorListener){
		super(Method.GET, url, null);
		mListener= listener;
		mErrorListener = errorListener;
	}

	public BasicRequestEx(int method, String url, Listener<T> listener,	ErrorListener errorListener) {
		super(method, url, null);
		mListener= listener;
		mErrorListener = errorListener;
	}

	public BasicRequestEx(int method, String url, Map<String, String> params,
			Listener<T> listener,ErrorListener errorListener) {
		super(method, url, null);
		mParams = params;
		mListener= listener;
		mErrorListener = errorListener;
	}
	@Override
	protected Map<String,String> getParams() throws AuthFailureError{
		return mParams;
	}
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// A fresh map on each call, so AppConfig.userAgent is read at send time.
		Map<String, String> map = new HashMap<String, String>();
		map.put("User-Agent", AppConfig.userAgent);
		map.put("Referer", "app.example");
		return map;
	}

	@Override
	protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

	@Override
	protected void deliverResponse(T response) {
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
