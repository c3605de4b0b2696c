/*
 * Shares to the WeChat timeline scene. share() first checks that WeChat is installed and that its
 * API level is high enough, then stores the title, description and link in fields. With a Bitmap
 * it sends a webpage message at once; otherwise it starts a CircleImageFetchTask, whose result
 * comes back through WXCircleShareHandler to shareWebpage, which reads those stored fields.
 * Because the fields are shared, calling share() again before a fetch finishes changes what the
 * earlier fetch sends. shareImageUrl sends a local image file with a downsampled thumbnail.
 */
package com.kk.yingyu100.utils.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.kk.yingyu100.R;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

public class WXCircleShareHelper implements ShareTarget {

	// 微信支持朋友圈的最底版本
	private static final int TIMELINE_MIN_API = 0x21020001;

	/**
	 * These must equal the literal codes 10010 and 10011 that CircleImageFetchTask puts in its
	 * messages.
	 */
	private static final int MSG_BITMAP_LOADED = 10010;
	private static final int MSG_BITMAP_FAILED = 10011;

	/**
	 * Package-visible so the fetch task can post to it; context is shared the same way so the task
	 * can decode the fallback drawable.
	 */
	WXCircleShareHandler handler;

	private IWXAPI api;

	Context context;

	private String shareTitle;
	private String shareDescription;
	private String shareUrl;


	public WXCircleShareHelper(Context context) {
		this.context = context;
		this.api = WXAPIFactory.createWXAPI(context.getApplicationContext(), "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");
		// The no-argument Handler constructor binds to the current thread's Looper, so the helper
		// must be built on a thread that has one. The fetched bitmap is then shared on that
		// thread.
		handler = new WXCircleShareHandler(this);
	}

	@Override
	public void share(String title, String description, Object image, String thumburl) {
		Analytics.onEvent(context, "share_wxzone");
		shareTitle = title;
		shareDescription = description;
		// thumburl becomes the webpage link; the thumbnail comes from image.
		shareUrl = thumburl;
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context,context.getString(R.string.wx_no_install), Toast.LENGTH_LONG).show();
			Analytics.onEvent(context, "share_wxzone_faild");
			return;
		}
		if (api.getWXAppSupportAPI() < TIMELINE_MIN_API) {
			Analytics.onEvent(context, "share_wxzone_faild");
			Toast.makeText(context,context.getString(R.string.wx_version_low), Toast.LENGTH_LONG).show();
			return;
		}
		if (image instanceof Bitmap) {
			shareWebpage((Bitmap) image);
		} else {
			fetchBitmap((String) image);
		}

	}

	@Override
	public void shareBitmap(Bitmap bitmap) {

	}

	@Override
	public void shareImageUrl(String url) {
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context,context.getString(R.string.wx_no_install), Toast.LENGTH_LONG).show();
			Analytics.onEvent(context, "share_wxzone_faild");
			return;
		}
		if (api.getWXAppSupportAPI() < TIMELINE_MIN_API) {
			Analytics.onEvent(context, "share_wxzone_faild");
			Toast.makeText(context, context.getString(R.string.wx_version_low), Toast.LENGTH_LONG).show();
			return;
		}
		WXImageObject imageObject = new WXImageObject();
		imageObject.setImagePath(url);
		WXMediaMessage mediaMessage = new WXMediaMessage();
		mediaMessage.mediaObject = imageObject;
		
		// Decoding twice lets the first pass read only the dimensions. The second pass then
		// decodes at a reduced size, so a large photo is never loaded at full size just for a
		// thumbnail.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(url, options);
		int sampleSize = calculateSampleSize(options.outWidth, options.outHeight, 150, 150);
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(url, options);
		mediaMessage.title=context.getString(R.string.app_name);
		mediaMessage.thumbData = AppUtils.bitmapToByteArray(bitmap, 32f, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction(context.getString(R.string.share_weixin_circle));
		req.message = mediaMessage;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}

	/**
	 * Returns the largest power of two not above the smaller of the width and height ratios, so
	 * both sampled sides stay at least the requested size. For example, 600x400 against 150x150
	 * gives ratios 4 and 2.67; 2 fits but 4 does not, so the result is 2 (300x200). For a file
	 * that cannot be decoded, the dimensions are -1, the scale is negative, and the result is 1.
	 */
	private int calculateSampleSize(int width, int height, int reqWidth, int reqHeight) {
		double scaleWidth = width / (double) reqWidth;
		double scaleHeight = height / (double) reqHeight;
		double scale = Math.min(scaleWidth, scaleHeight);

		int retval = 1;
		while (retval * 2 <= scale) {
			retval *= 2;
		}
		return retval;
	}

	private void shareWebpage(Bitmap bitmap) {
		// A null bitmap only logs and records a failure event: nothing is sent and no toast
		// appears.
		if (bitmap == null) {
			Log.d("newshare_", "sendShareRequest bitmap == null");
			Analytics.onEvent(context, "share_wxzone_faild");
		} else {
			Log.d("newshare_", "sendShareRequest");
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = shareUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = shareTitle;
			msg.description = shareDescription;
			msg.thumbData = AppUtils.bitmapToByteArray(bitmap, 32f, true);
			Log.d("newshare_", "msg.thumbData: " + msg.thumbData.length);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction(context.getString(R.string.share_weixin_circle));
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);
			Log.d("newshare_", "api.sendReq");
		}
	}

	private String buildTransaction(String type) {
		// Appending the current time in milliseconds gives each request a distinct transaction
		// string; a null type gives the bare time.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {

	}

	private void showToast(int id) {
		Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
	}

	static class WXCircleShareHandler extends Handler {
		private WeakReference<WXCircleShareHelper> owner;

		public WXCircleShareHandler(WXCircleShareHelper owner) {
			this.owner = new WeakReference<WXCircleShareHelper>(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			// The weak reference lets the helper be collected while a fetch is running; a message
			// that arrives after that is dropped.
			WXCircleShareHelper owner = this.owner.get();
			if (owner == null)
				return;
			switch (msg.what) {
			case MSG_BITMAP_LOADED:
				owner.shareWebpage((Bitmap) msg.obj);
				break;
			case MSG_BITMAP_FAILED:
				// The task's fallback messages carry the default drawable, so they still get
				// shared; only a 10011 with no Bitmap shows the failure toast.
				if (msg.obj != null && (msg.obj instanceof Bitmap)) {
					owner.shareWebpage((Bitmap) msg.obj);
				} else {
					owner.showToast(R.string.share_faild);
				}
				break;
			default:
				break;
			}
		}
	}

	private void fetchBitmap(String url) {
		Log.d("newshare_", "fetchBitMap: " + url);
		// Each fetch gets its own new thread. The task reports back only through the handler.
		Thread t = new Thread(new CircleImageFetchTask(this, url));
		t.start();
	}
}
