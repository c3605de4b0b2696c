/*
 * Sends a login POST with fixed Referer and Cookie headers and parses the reply into a PhoneResp
 * with Gson. The URL and form parameters come from the caller through BasicRequestEx. Parse
 * failures of any kind are reported to Analytics and turned into a Volley ParseError.
 */
package com.kk.yingyu100.utils.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.net.login.PhoneResp;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class LoginRequest extends BasicRequestEx<PhoneResp>{

	public LoginRequest(String url,
			Map<String, String> paramsMaps, Response.Listener<PhoneResp> listener,
			Response.ErrorListener errorListener) {
		super(Method.POST, url, paramsMaps, listener, errorListener);
	}
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// A new map holds only these two headers, so headers from a superclass's getHeaders are
		// not merged in.
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Referer", "web.example");
		headers.put("Cookie", "UDBSESSIONID=" + "SESSION_ID_PLACEHOLDER; domain=web.example; path=/;" +
				"kkssid=SESSION_ID_PLACEHOLDER; domain=web.example; path=/");
		return headers;
	}
	
	@Override
	protected Response<PhoneResp> parseNetworkResponse(
			NetworkResponse response) {
		String json;
		try {
			// The charset comes from the Content-Type header; if Java does not support it, the
			// platform default charset is used instead.
			String charset = HttpHeaderParser.parseCharset(response.headers);
			json = new String(response.data, charset);
		} catch (UnsupportedEncodingException e) {
			json = new String(response.data);
		}
		Response<PhoneResp> result;
		try {
			// Gson returns null for an empty body, which still counts as a success here.
			PhoneResp resp = new Gson().fromJson(json, PhoneResp.class);
			// Cache metadata is derived from the response headers, as for other Volley requests.
			result =  Response.success(resp, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// Frame 0 of a fresh Throwable is this method, so the report names this file and line
			// along with the error and raw JSON.
			StackTraceElement[] elements = new Throwable().getStackTrace();
			StackTraceElement element = elements[0];
			Analytics.reportError(element.getFileName()+":" + element.getLineNumber(), 
					e.toString() + " json:" + json, "error_gson", "error_gson_key");
			result = Response.error(new ParseError(e));
		} catch (Error e) {
			// Errors are caught as well, so a failure inside Gson becomes a ParseError instead of
			// propagating.
			StackTraceElement[] elements = new Throwable().getStackTrace();
			StackTraceElement element = elements[0];
			Analytics.reportError(element.getFileName()+":" + element.getLineNumber(), 
					e.toString() + " json:" + json, "error_gson", "error_gson_key");
			result = Response.error(new ParseError(e));
		}
		return result;
	}

}
