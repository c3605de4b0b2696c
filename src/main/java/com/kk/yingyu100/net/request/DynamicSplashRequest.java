/*
 * Builds the flash get request with appName, channel and platform=android as query parameters,
 * each setUrlParameter call working on the url returned by the previous one, and parses the JSON
 * reply into a DynamicSplashRet with Gson.
 */
package com.kk.yingyu100.net.request;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.kk.yingyu100.net.bean.DynamicSplashRet;
import com.kk.yingyu100.utils.StringUtil;
import com.kk.yingyu100.utils.net.login.BasicRequest;

public class DynamicSplashRequest extends BasicRequest<DynamicSplashRet> {
	
	private static final String FLASH_URL = "https://promo.example/flash/get.do";
	
	private static final String PARAM_NAME = "appName";
	
	private static final String PARAM_CHANNEL = "channel";
	
	private static final String PARAM_PLAT = "platform";
	
	public DynamicSplashRequest(String appName, String channel, Response.Listener<DynamicSplashRet> listener,
            Response.ErrorListener errorListener) {
		super(getUrl(appName, channel), listener, errorListener);
	}

	private static String getUrl(String appName, String channel) {
		String url = FLASH_URL;
		url = StringUtil.setUrlParameter(url, PARAM_NAME, appName);
		url = StringUtil.setUrlParameter(url, PARAM_CHANNEL, channel);
		url = StringUtil.setUrlParameter(url, PARAM_PLAT, "android");
		return url;
	}

	@Override
	protected DynamicSplashRet jsonBeanParser(String json) {
		// A fresh Gson parses each reply; malformed JSON makes fromJson throw.
		return new Gson().fromJson(json, DynamicSplashRet.class);
	}
}
