/*
 * POSTs a map of form parameters to the given URL through BasicRequestEx and maps the JSON reply
 * onto UpdateUserInfoResp with Gson. The body is decoded with the charset from the headers. Any
 * Exception or Error during mapping is reported to Analytics with the raw body and returned as a
 * ParseError.
 */
package com.kk.yingyu100.utils.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.kk.yingyu100.stats.Analytics;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class UpdateUserInfoRequest extends BasicRequestEx<UpdateUserInfoResp> {

	public UpdateUserInfoRequest(String url, Map<String, String> params, Response.Listener<UpdateUserInfoResp> listener,
                                 Response.ErrorListener errorListener)
	{
		// Sending the params and delivering the result are left to BasicRequestEx.
		super(Method.POST, url, params, listener,errorListener);
	}

	@Override
    protected Response<UpdateUserInfoResp> parseNetworkResponse(NetworkResponse response) {
        String json;
        try {
            json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            json = new String(response.data);
        }

        try {
            Gson gson = new Gson();
            // A malformed body makes fromJson throw and ends in the catches below, while an empty
            // body gives null, which is still returned as a success.
            UpdateUserInfoResp rsp = gson.fromJson(json, UpdateUserInfoResp.class);
            return Response.success(rsp,HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName()+":"+element.getLineNumber(),e.toString() + " json:" + json, "error_gson", "error_gson_key");
            return Response.error(new ParseError(e));
        } catch (Error e) {
            // Errors raised while mapping are caught as well, so they end as a ParseError and do
            // not propagate out of parsing.
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName()+":"+element.getLineNumber(),e.toString() + " json:" + json,"error_gson","error_gson_key");
            return Response.error(new ParseError(e));
        }
    }
}
