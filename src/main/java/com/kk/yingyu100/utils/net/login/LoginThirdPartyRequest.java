/*
 * GET request for the login reply, parsed with Gson into ThirdPartyLoginRet, with response caching
 * turned off. It replaces BasicRequest's parsing with its own. The charset comes from the headers,
 * with a fallback to the platform default, and then Gson parses the body. Any exception or Error
 * is reported to Analytics together with the body and turned into a ParseError. Headers carry the
 * User-Agent and, when set, the in-memory cookie.
 */
package com.kk.yingyu100.utils.net.login;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppConfig;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class LoginThirdPartyRequest extends BasicRequest<ThirdPartyLoginRet> {

    public LoginThirdPartyRequest(String url, Response.Listener<ThirdPartyLoginRet> pListener, Response.ErrorListener pErrorListener) {
        super(url, pListener, pErrorListener);
        // Without this, Volley could store the login reply and serve it from its cache for a later
        // request to the same URL.
        this.setShouldCache(false);
    }

    @Override
    protected Response<ThirdPartyLoginRet> parseNetworkResponse(NetworkResponse response) {

        String finalString = null;
        try {
            finalString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // Fallback for when the header names a charset the platform does not support.
            finalString = new String(response.data);
        }
        Response<ThirdPartyLoginRet> ret = null;

        try {
            Gson gson = new Gson();

            ThirdPartyLoginRet dataRet = gson.fromJson(finalString, ThirdPartyLoginRet.class);

            // Cache headers are still parsed, but with caching off Volley does not store the
            // entry.
            ret = Response.success(dataRet, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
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

    @Override
    protected ThirdPartyLoginRet jsonBeanParser(String jsonString) {
        ThirdPartyLoginRet ret = null;

        try {
            Gson gson = new Gson();
            ret = gson.fromJson(jsonString, ThirdPartyLoginRet.class);

        } catch (Exception e) {
            // Reports the failure with the offending body under the gson error keys, then falls
            // through to return null.
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), e.toString() + " json:" + jsonString,
                    "error_gson", "error_gson_key");

        } catch (Error e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), e.toString() + " json:" + jsonString,
                    "error_gson", "error_gson_key");
        }

        return ret;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> _header = new HashMap<String, String>();
        _header.put("User-Agent", AppConfig.userAgent);
        String cookie = CookieManager.getCurrentCookie();
        // The cookie is sent only when non-empty, as in BasicRequest.
        if (!TextUtils.isEmpty(cookie)) {
            _header.put("Cookie", cookie);
        }

        return _header;
    }
}
