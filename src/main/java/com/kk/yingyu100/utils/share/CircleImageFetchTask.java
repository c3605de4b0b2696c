/*
 * Downloads an image from a server path on a worker thread, decodes and scales it, and posts the
 * result to the handler of the WXCircleShareHelper that started it. Message code 10010 carries the
 * downloaded bitmap. Code 10011 carries the bundled share_image drawable instead, so the helper
 * can still share a webpage with a default thumbnail when the download fails.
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

class CircleImageFetchTask implements Runnable {
	final WXCircleShareHelper owner;
	final String imageUrl;

	CircleImageFetchTask(WXCircleShareHelper owner, String url) {
		this.owner = owner;
		this.imageUrl = url;
	}

	@Override
	public void run() {
		URL url = null;
		try {
			// If this throws, url stays null and the openConnection call below throws, which the
			// catch turns into the fallback message.
			url = new URL(AppConfig.serverUrl(imageUrl));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Both limits are 2000 ms, so a slow server falls back to the default drawable instead
			// of holding up the share.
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
				// bitmap load failed
				msg.what = 10011;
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
