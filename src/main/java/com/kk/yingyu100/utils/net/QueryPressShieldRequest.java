/*
 * Fetches two lists of integers with a GET and packs them into PressShieldInfo: data.ipIgnored
 * fills mPressShieldListIP and data.channelIgnored fills mPressShieldListChannel. Parsing happens
 * in parseNetworkResponse through parseJson. Delivery goes through the listeners kept in this
 * class, and free clears them after the first success or error, so each request reports only once.
 * The same listeners are also handed to CacheJsonRequest.
 */
package com.kk.yingyu100.utils.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppConfig;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryPressShieldRequest extends CacheJsonRequest<QueryPressShieldRequest.PressShieldInfo> {

	private Response.Listener<PressShieldInfo> mListener;
    private Response.ErrorListener mErrorListener;

    public QueryPressShieldRequest(String url, Response.Listener<PressShieldInfo> listener,
            Response.ErrorListener errorListener) {
        // The listeners go to CacheJsonRequest and are also kept here, because the delivery
        // overrides below call the local copies.
        super(PressShieldInfo.class,Method.GET, url, listener,errorListener);
        this.mListener = listener;
        this.mErrorListener = errorListener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", AppConfig.userAgent);
        return headers;
    }

    @Override
    protected Response<PressShieldInfo> parseNetworkResponse(NetworkResponse response) {
        String json;
        try {
            json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            json = new String(response.data);
        }

        try {
			// parseJson returns null on a non-200 status or on a parse failure, and that null is
			// still wrapped as a success, so listeners have to check for it.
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
    protected void deliverResponse(PressShieldInfo response) {
        // Once free has run both fields are null, so any second delivery is ignored.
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
    
    
    private PressShieldInfo parseJson(String json) {
    	// The result stays null unless status is 200. For example,
    	// {"status":200,"data":{"ipIgnored":[1,2],"channelIgnored":[]}} gives the IP list [1, 2]
    	// and an empty channel list.
    	PressShieldInfo result = null;
    	try {
    		JSONObject jsonObject = new JSONObject(json);
			int status = jsonObject.getInt("status");
			if (status == 200) { 
				 result = new PressShieldInfo();
				 JSONObject dataObject = jsonObject.getJSONObject("data");
				 // getJSONArray throws when the key is missing, which sends control to the catch
				 // and throws away anything parsed so far.
				 JSONArray shieldIPs = dataObject.getJSONArray("ipIgnored");
				 int length = shieldIPs.length();
				 for(int i=0; i<length; i++) {
					 // getInt also accepts numeric strings; any entry that is not a number ends
					 // the whole parse in the catch.
					 int ip = shieldIPs.getInt(i);
					 result.mPressShieldListIP.add(ip);
				 }
				 AppUtils.sleep(1500);
				 JSONArray shieldChannels = dataObject.getJSONArray("channelIgnored");
				 length = shieldChannels.length();
				 for(int i=0; i<length; i++) {
					 int channel = shieldChannels.getInt(i);
					 result.mPressShieldListChannel.add(channel);
				 }
			} 
    	} catch (Exception e) {
			StackTraceElement element = new Throwable().getStackTrace()[0];
			String location = element.getFileName()+":"+element.getLineNumber();
			String error = e.toString();
			LogUtils.logError(error + " json:" + json);
			Analytics.reportError(location, error, "error_report_db", "error_db_key_dict");
			// A partly filled object is discarded, so callers never get one list without the
			// other.
			result = null;
		}
    	return result;
    }
    
    /**
     * Both lists start empty, so a successful parse of empty arrays still produces non-null lists.
     */
    public static class PressShieldInfo {
    	public ArrayList<Integer> mPressShieldListChannel = new ArrayList<Integer>(0);
    	public ArrayList<Integer> mPressShieldListIP = new ArrayList<Integer>(0);
    }

}
