/*
 * Requests the flash dot endpoint with flashId, channel and platform=android as query parameters
 * and parses the JSON reply into a DynamicPVRet with Gson; the constructor's listeners go straight
 * to BasicRequest.
 */
package com.kk.yingyu100.net.request;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.kk.yingyu100.utils.StringUtil;
import com.kk.yingyu100.utils.net.login.BasicRequest;

public class DynamicPVRequest extends BasicRequest<DynamicPVRequest.DynamicPVRet> {
	
	private static final String PV_URL = "https://promo.example/flash/dot.do";
	
	private static final String PARAM_FLASHID = "flashId";
	
	private static final String PARAM_CHANNEL = "channel";
	
	private static final String PARAM_PLAT = "platform";
	
	/**
	 * Gson fills these fields by matching the reply's JSON keys status, message and data.
	 */
	public class DynamicPVRet {
		int status;
		String message;
		boolean data;
	}
	
	public DynamicPVRequest(String appName, String channel, int flashId, Response.Listener<DynamicPVRet> listener, Response.ErrorListener errorListener) {
		super(getUrl(appName, channel, flashId), listener, errorListener);
		
	}

	private static String getUrl(String appName, String channel, int flashId) {
		String url = PV_URL;
		url = StringUtil.setUrlParameter(url, PARAM_FLASHID, String.valueOf(flashId));
		url = StringUtil.setUrlParameter(url, PARAM_CHANNEL, channel);
		url = StringUtil.setUrlParameter(url, PARAM_PLAT, "android");
		return url;
	}
	
	
	@Override
	protected DynamicPVRet jsonBeanParser(String json) {
		return new Gson().fromJson(json, DynamicPVRet.class);
	}

}
