/*
 * Volley request for the user detail reply, parsed with Gson into UserInfoDetailResp. The body is
 * decoded with the charset named in the response headers, written to the log file, then parsed.
 * Any exception or Error during parsing is reported to Analytics with the body and becomes a
 * ParseError.
 */
package com.kk.yingyu100.utils.net.login;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.net.BasicRequestEx;
import com.kk.yingyu100.utils.LogFileUtil;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class GetUserInfoDetailRequest extends BasicRequestEx<UserInfoDetailResp> {

    public GetUserInfoDetailRequest(String url, Response.Listener<UserInfoDetailResp> pListener, Response.ErrorListener pErrorListener) {
        super(url, pListener, pErrorListener);
    }

    public GetUserInfoDetailRequest(String url, Map<String, String> pParams, Response.Listener<UserInfoDetailResp> pListener, Response.ErrorListener pErrorListener) {
        // This constructor always sends its params as a POST form body.
        super(Method.POST, url, pParams, pListener, pErrorListener);
    }

    @Override
    protected Response<UserInfoDetailResp> parseNetworkResponse(NetworkResponse response) {

        String finalString = null;
        try {
            finalString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            finalString = new String(response.data);
        }
        // The raw reply is logged before parsing, so it is kept even when parsing fails.
        LogFileUtil.info(finalString);
        Response<UserInfoDetailResp> ret = null;

        try {
            Gson gson = new Gson();

            UserInfoDetailResp dataRet = gson.fromJson(finalString, UserInfoDetailResp.class);

            ret = Response.success(dataRet, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Frame 0 of a fresh Throwable is this method, so the report carries this file name
            // and the line where the Throwable is created.
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), e.toString() + " json:" + finalString,
                    "error_gson", "error_gson_key");

            ret = Response.error(new ParseError(e));
        } catch (Error e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), e.toString() + " json:" + finalString,
                    "error_gson", "error_gson_key");

            ret = Response.error(new ParseError(e));
        }

        return ret;
    }
}
