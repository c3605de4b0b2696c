/*
 * Sends a GET and reduces the JSON reply to one integer. parseJson reads data.st when status is
 * 200 and gives 0 in every other case. The User-Agent header comes from AppConfig. The listeners
 * are kept here instead of in the Volley base. Whichever of deliverResponse or deliverError runs
 * first calls free, which clears both, so the caller hears from a request at most once and the
 * listener references are dropped afterwards.
 */
package com.kk.yingyu100.utils.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppConfig;
import com.kk.yingyu100.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PressLevelRequest extends Request<Integer> {

	private Response.Listener<Integer> mListener;
    private Response.ErrorListener mErrorListener;

    public PressLevelRequest(String url, Response.Listener<Integer> listener,
            Response.ErrorListener errorListener) {
        // No error listener is passed to the base Request; the caller sees errors only through the
        // deliverError override below.
        super(Request.Method.GET, url, null);
        this.mListener = listener;
        this.mErrorListener = errorListener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Each call builds a new map, and the User-Agent is the only header sent.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", AppConfig.userAgent);
        return headers;
    }

    @Override
    protected Response<Integer> parseNetworkResponse(NetworkResponse response) {
        String json;
        try {
            json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            json = new String(response.data);
        }

        // parseJson catches its own exceptions, so this block mainly guards the cache-header step;
        // a failure there becomes a ParseError.
        try {
            // The Gson instance is created and discarded; parsing is done by parseJson.
            new Gson();
			return Response.success(parseJson(json),
					HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
        	StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName()+":"+element.getLineNumber(),e.toString() + " json:" + json, "error_report_other", "error_other_view");
            return Response.error(new ParseError(e));
        } catch (Error e) {
        	StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName()+":"+element.getLineNumber(),e.toString() + " json:" + json, "error_report_other", "error_other_view");
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(Integer response) {
        // A null listener means free has already run or no listener was given, and in that case
        // the result is dropped.
        if (mListener != null) {
            mListener.onResponse(response);
            free();
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // After a successful delivery free has already cleared this field, so a later error is
        // ignored.
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
            free();
        }
    }
    
    private void free() {
        mListener = null;
        mErrorListener = null;
    }
    
    /**
     * For example, {"status":200,"data":{"st":3}} gives 3, while {"status":500} or a malformed
     * body gives 0, so a result of 0 may also mean the parse failed.
     */
    private int parseJson(String json) {
    	int result = 0;
    	try {
			JSONObject jsonObject = new JSONObject(json);
			int status = jsonObject.getInt("status");
			if (status == 200) { 
				JSONObject dataObject = jsonObject.getJSONObject("data");
				result = dataObject.getInt("st");
			}
		} catch (Exception e) {
			// The failure is logged and reported under the db category and is not rethrown, so
			// parseNetworkResponse still returns a success carrying 0.
			StackTraceElement element = new Throwable().getStackTrace()[0];
			String location = element.getFileName()+":"+element.getLineNumber();
			String error = e.toString();
			LogUtils.logError(error + " json:" + json);
			Analytics.reportError(location, error, "error_report_db", "error_db_key_dict");
		}
    	return result;
    }
 
}
