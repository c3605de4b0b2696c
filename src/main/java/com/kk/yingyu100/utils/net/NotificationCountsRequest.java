/*
 * Fetches notification counts: the reply body is decoded with the charset named in the headers,
 * mapped by Gson onto NotificationCountsResp, and returned with cache metadata taken from the same
 * headers. Any failure while mapping, whether an Exception or an Error, is reported to Analytics
 * along with the raw body and becomes a ParseError. Building the request and delivering the result
 * are left to BasicRequestEx.
 */
package com.kk.yingyu100.utils.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.kk.yingyu100.stats.Analytics;

import java.io.UnsupportedEncodingException;

public class NotificationCountsRequest extends BasicRequestEx<NotificationCountsResp> {

    public NotificationCountsRequest(String url, Response.Listener<NotificationCountsResp> listener,
                                 Response.ErrorListener errorListener)
    {
        super(url,listener,errorListener);
    }

    @Override
    protected Response<NotificationCountsResp> parseNetworkResponse(NetworkResponse response) {
        String json;
        try {
            // If the declared charset is not supported, the bytes are decoded with the platform
            // default charset.
            json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            json = new String(response.data);
        }

        try {
            Gson gson = new Gson();
            // An empty body makes fromJson return null, and that null is still wrapped as a
            // success.
            NotificationCountsResp resp = gson.fromJson(json, NotificationCountsResp.class);
            return Response.success(resp,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Frame zero of a new Throwable is this method, so the report points at this file and
            // line.
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName()+":"+element.getLineNumber(),e.toString() + " json:" + json, "error_gson", "error_gson_key");
            return Response.error(new ParseError(e));
        } catch (Error e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName()+":"+element.getLineNumber(),e.toString() + " json:" + json,"error_gson","error_gson_key");
            return Response.error(new ParseError(e));
        }
    }
}
