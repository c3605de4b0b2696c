/*
 * Sends a GET to the given URL and maps the JSON reply onto ReportWordResp with Gson. The result
 * is returned with its cache headers. On any Exception or Error the raw body is reported to
 * Analytics and a ParseError is returned instead. Delivery goes through listeners kept in this
 * class, and whichever of deliverResponse or deliverError runs first clears both through free, so
 * each request reports to its caller only once.
 */
package com.kk.yingyu100.utils.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.kk.yingyu100.stats.Analytics;

import java.io.UnsupportedEncodingException;

public class ReportWordRequest extends Request<ReportWordResp> {

	private Response.Listener<ReportWordResp> mListener;
    private Response.ErrorListener mErrorListener;

    public ReportWordRequest(String url, Response.Listener<ReportWordResp> listener,
            Response.ErrorListener errorListener) {
        // The base Request gets a null error listener; the caller is reached through the
        // deliverError override below.
        super(Request.Method.GET, url, null);
        this.mListener = listener;
        this.mErrorListener = errorListener;
    }

    @Override
    protected Response<ReportWordResp> parseNetworkResponse(NetworkResponse response) {
        String json;
        try {
            // Uses the charset from the headers and falls back to the platform default when that
            // charset is not supported.
            json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            json = new String(response.data);
        }

        try {
            Gson gson = new Gson();
            // An empty body makes fromJson return null, and that null is delivered as a success.
            ReportWordResp userInfoResp = gson.fromJson(json, ReportWordResp.class);
			return Response.success(userInfoResp, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
        	StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName()+":"+element.getLineNumber(),e.toString() + " json:" + json, "error_gson", "error_gson_key");
            return Response.error(new ParseError(e));
        } catch (Error e) {
        	StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName()+":"+element.getLineNumber(),e.toString() + " json:" + json,"error_gson","error_gson_key");
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(ReportWordResp response) {
        // The listener is called before free, and any delivery after that finds null fields and is
        // dropped.
        if (mListener != null) {
			mListener.onResponse(response);
			free();
		}
    }

    @Override
    public void deliverError(VolleyError error) {
        if (mErrorListener != null) {
			mErrorListener.onErrorResponse(error);
			free();
		}
    }
    
    private void free() {
        mListener = null;
        mErrorListener = null;
    }
}
