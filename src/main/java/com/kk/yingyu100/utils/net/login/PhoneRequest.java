/*
 * POST request that sends the given params as a form body and parses the JSON reply with Gson into
 * PhoneResp. The body is decoded with the header charset, falling back to the platform default.
 * Any exception or Error from Gson is reported to Analytics with the body and the catch site, and
 * the request fails with a ParseError.
 */
package com.kk.yingyu100.utils.net.login;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.net.BasicRequestEx;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class PhoneRequest extends BasicRequestEx<PhoneResp> {
    public PhoneRequest(String url, Map<String, String> params, Response.Listener<PhoneResp> pListener, Response.ErrorListener pErrorListener) {
        super(Method.POST, url, params, pListener, pErrorListener);
    }

    @Override
    protected Response<PhoneResp> parseNetworkResponse(NetworkResponse response) {
        String finalString = null;
        try {
            finalString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            finalString = new String(response.data);
        }
        Response<PhoneResp> ret = null;

        try {
            Gson gson = new Gson();

            PhoneResp dataRet = gson.fromJson(finalString, PhoneResp.class);

            // Cache headers from the response become the cache entry; whether Volley stores it
            // depends on the request's shouldCache setting.
            ret = Response.success(dataRet, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), e.toString() + " json:" + finalString,
                    "error_gson", "error_gson_key");

            ret = Response.error(new ParseError(e));
        } catch (Error e) {
            // Error is caught separately because it is not an Exception; both paths give the same
            // ParseError.
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), e.toString() + " json:" + finalString,
                    "error_gson", "error_gson_key");

            ret = Response.error(new ParseError(e));
        }

        return ret;
    }
}
