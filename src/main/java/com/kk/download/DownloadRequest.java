/*
 * Builds the query URL, fetches it with AppUtils.httpGet, and maps the data object of a status-200
 * reply onto DownloadResponse with Gson. Every failure along the way yields null.
 */
package com.kk.download;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.HttpURLConnection;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.ValueHolder;

/**
 * Asks the resource server which package a resource should be fetched from:
 * GET resource.do?appId&appKey&resName&version&userversion → {"status":200,"data":{DownloadResponse}}.
 */
public class DownloadRequest {
	static final String URL = "https://resupgrade.example/client/resource.do";

	public static class DownloadResponse {
		public String packageId;
		public String packageUrl;
		public int packageSize;
		public String packageMd5;
		public String patchUrl;
		public String patchMd5;
		public String patchTempMd5;
		public String resourceName;
		public int serviceVersion;
		public String serviceUserversion;
		public int supportVersion;
		public String updateContent;
		public String downloadUrl;
		public int resourceSize;
		public String resourceMd5;
	}

	/** Returns null when the server cannot be reached or does not answer with status 200. */
	public static DownloadResponse request(Context context, String appId, String appKey, String resName,
			int version, int userversion) {
		// Uri.Builder encodes each value; the two version numbers are sent as decimal strings.
		String url = Uri.parse(URL).buildUpon().appendQueryParameter("appId", appId)
				.appendQueryParameter("appKey", appKey).appendQueryParameter("resName", resName)
				.appendQueryParameter("version", String.valueOf(version))
				.appendQueryParameter("userversion", String.valueOf(userversion)).build().toString();
		ValueHolder<String> body = new ValueHolder<String>(null);
		// Any HTTP code other than 200 returns null before the body is parsed.
		if (AppUtils.httpGet(url, body) != HttpURLConnection.HTTP_OK) return null;
		try {
			Gson gson = new Gson();
			JsonObject reply = gson.fromJson(body.value, JsonObject.class);
			// Each check guards the call after it: a reply of {"status":500}, or one whose data is
			// an array, returns null instead of throwing.
			if (reply == null || !reply.has("status") || reply.get("status").getAsInt() != 200
					|| !reply.has("data") || !reply.get("data").isJsonObject()) return null;
			// Fields are matched by name; those the reply lacks keep null or 0.
			return gson.fromJson(reply.get("data"), DownloadResponse.class);
		} catch (Exception e) {
			// Malformed JSON or a non-numeric status ends here, the same as an unreachable server.
			return null;
		}
	}
}
