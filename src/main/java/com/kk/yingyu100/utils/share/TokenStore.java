/*
 * Persists a Weibo token in private SharedPreferences as one comma-joined string and rebuilds it
 * on load. save writes the values of getters d, c and f, in that order. load splits the stored
 * string and passes the parts to setters c, b and a, with the last parsed as a long.
 */
package com.kk.yingyu100.utils.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.a.b;

/**
 * @fileName TokenStore.java
 *
 * @description  存储Token
 * 
 */

public class TokenStore {
	private static final String OPENID_KEY = "wb_openid";

	public static void save(b token,
			Context context) {
		// 存储在本地preferences中
		saveToPreferences(token, context);
	}

	public static b load(Context context) {
		b token = null;
		// Both the preferences file name and the key inside it are OPENID_KEY.
		SharedPreferences preferences = context
				.getSharedPreferences(OPENID_KEY, Context.MODE_PRIVATE);
		if (preferences != null) {
			String jsonString = preferences.getString(OPENID_KEY, null);
			if (jsonString != null) {

				token = deserialize(jsonString);
			}
		}

		return token;
	}

	/**
	 * 保存Openid到本地SharedPreference
	 * 
	 * @param token
	 *            Weibo用户Token信息
	 * @param context
	 *            应用程序上下文环境
	 */
	private static void saveToPreferences(b token,
			Context context) {
		SharedPreferences shared = context.getSharedPreferences(OPENID_KEY,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		editor.putString(OPENID_KEY, serialize(token));
		// commit writes synchronously on the calling thread.
		editor.commit();
	}


	private static String serialize(b token) {
        // A value containing a comma would split into extra parts on load, so the three values
        // must be comma-free; for example, x, y and 1200 are stored as x,y,1200.
        return token.d() + "," + token.c() + "," + token.f();
	}

	/**
	 * Fewer than three fields throws ArrayIndexOutOfBoundsException, and a non-numeric third field
	 * throws NumberFormatException; both propagate out of load.
	 */
	private static b deserialize(String data) {
		String[] fields = data.split(",");
		b token = new b();
		token.c(fields[0]);
        token.b(fields[1]);
		token.a(Long.parseLong(fields[2]));
		return token;
	}

}
