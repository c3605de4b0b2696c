/*
 * Base Volley request that keeps its own success and error listeners, adds a User-Agent and the
 * current cookie to each request, and turns a response body into T through the subclass's
 * jsonBeanParser. The body is decoded with the charset from the response headers. A null parse
 * result or any exception becomes a ParseError. Each listener pair is cleared after the first
 * delivery.
 */
package com.kk.yingyu100.utils.net.login;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.kk.yingyu100.utils.AppConfig;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public abstract class BasicRequest<T> extends Request<T> {
    private static final String TAG = "BasicRequest";

    private Map<String, String> mParams;
    private Response.Listener<T> mListener;
    private Response.ErrorListener mErrorListener;

    public BasicRequest(String url, Response.Listener<T> pListener, Response.ErrorListener pErrorListener) {
        // Null goes to Volley's own error listener because deliverError is overridden to use
        // mErrorListener instead.
        super(Method.GET, url, null);
        mListener = pListener;
        mErrorListener = pErrorListener;
    }

    public BasicRequest(int pMethod, String url, Response.Listener<T> pListener, Response.ErrorListener pErrorListener) {
        super(pMethod, url, null);
        mListener = pListener;
        mErrorListener = pErrorListener;
    }

    /**
     * Only this constructor sets form parameters; the others leave mParams null, which Volley
     * treats as no form body.
     */
    public BasicRequest(int pMethod, String url, Map<String, String> pParams, Response.Listener<T> pListener, Response.ErrorListener pErrorListener) {
        super(pMethod, url, null);
        mParams = pParams;
        mListener = pListener;
        mErrorListener = pErrorListener;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }

    @Override
    protected void deliverResponse(T pResponse) {
        if (mListener != null) {
            mListener.onResponse(pResponse);
            // Both listeners are released after one delivery, so any later response or error for
            // this request reaches no one.
            free();
        }
    }

    @Override
    public void deliverError(VolleyError pError) {
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(pError);
            free();
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> _header = new HashMap<String, String>();
        _header.put("User-Agent", AppConfig.userAgent);
        String cookie = CookieManager.getCurrentCookie();
        // The Cookie header is sent only when CookieManager holds a non-empty value; this reads
        // the in-memory copy and does not load it from storage.
        if (!TextUtils.isEmpty(cookie)) {
            _header.put("Cookie", cookie);
        }

        return _header;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String finalString = null;
            try {
                finalString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            } catch (UnsupportedEncodingException e) {
                // A charset name the platform does not support falls back to the platform default
                // charset.
                finalString = new String(response.data);
            }
            T tmp = jsonBeanParser(finalString);
            // A subclass signals a failed parse by returning null, which turns into a ParseError
            // here.
            return tmp != null ? Response.success(tmp, HttpHeaderParser.parseCacheHeaders(response)) : Response.error(new ParseError(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }


    private void free() {
        mListener = null;
        mErrorListener = null;
    }

    protected abstract T jsonBeanParser(String jsonString);
}
