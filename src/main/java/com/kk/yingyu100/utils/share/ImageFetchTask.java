/*
 * Fetches a share thumbnail on a worker thread and posts the result to the WXShareHelper handler,
 * using the same codes as the helper's MSG_BITMAP_LOADED and MSG_BITMAP_FAILED constants. A
 * downloaded, scaled bitmap goes under 10010. A failed decode or connection sends the bundled
 * share_image drawable under 10011. A malformed URL sends 10011 with no bitmap at all.
 */
package com.kk.yingyu100.utils.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.util.Log;

import com.kk.yingyu100.R;
import com.kk.yingyu100.utils.AppUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import com.kk.yingyu100.utils.AppConfig;

class ImageFetchTask implements Runnable {
	final WXShareHelper owner;
	final String imageUrl;

	ImageFetchTask(WXShareHelper owner, String url) {
		this.owner = owner;
		this.imageUrl = url;
	}

	@Override
	public void run() {
		URL url = null;
		try {
			url = new URL(AppConfig.serverUrl(imageUrl));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// With no obj attached, the handler's 10011 branch finds no Bitmap and shows the
		// share_faild toast, so nothing is shared.
		if (url == null) {
			Message msg = new Message();
			// bitmap load failed
			msg.what = 10011;
			owner.handler.sendMessage(msg);
			return;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// The two 2000 ms limits bound how long a slow server can delay the share before the
			// fallback path runs.
			conn.setConnectTimeout(2000);
			conn.setReadTimeout(2000);
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			bitmap = AppUtils.scaleBitmap(bitmap, 45);
			if (bitmap != null) {
				Message msg = new Message();
				// bitmap loaded
				msg.what = 10010;
				msg.obj = bitmap;
				owner.handler.sendMessage(msg);
			} else {
				Log.d("newshare_", "wechat get bitmap faild");
				Message msg = new Message();
				msg.what = 10011;
				// Attaching the default drawable makes the handler share the webpage anyway, with
				// a generic thumbnail.
				msg.obj = BitmapFactory.decodeResource(owner.context.getResources(), R.drawable.share_image);
				owner.handler.sendMessage(msg);
			}
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 10011;
			msg.obj = BitmapFactory.decodeResource(owner.context.getResources(), R.drawable.share_image);
			owner.handler.sendMessage(msg);
		}
	}
}
