/*
 * Shares to WeChat with request scene 0, using the same flow as the timeline helper but checking
 * only that WeChat is installed. share() stores the title, description and link in fields, then
 * either sends a webpage message with the given Bitmap or starts an ImageFetchTask. That task's
 * result arrives through WXShareHandler and ends in shareWebpage, which reads the stored fields.
 * shareImageUrl sends a local image file with a thumbnail decoded at a power-of-two sample size.
 */
package com.kk.yingyu100.utils.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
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

public class WXShareHelper implements ShareTarget {

	// 微信支持朋友圈的最底版本
	private static final int WX_TIMELINE_MIN_API = 0x21020001;

	/**
	 * These must match the literal codes used by ImageFetchTask; a failure message with no Bitmap
	 * ends in a toast.
	 */
	private static final int MSG_BITMAP_LOADED = 10010;
	private static final int MSG_BITMAP_FAILED = 10011;

	WXShareHandler handler;

	private IWXAPI api;

	Context context;

	private String shareTitle;
	private String shareDescription;
	private String shareUrl;


	public WXShareHelper(Context context) {
		this.context = context;
		this.api = WXAPIFactory.createWXAPI(context.getApplicationContext(), "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");
		// The handler binds to the constructing thread's Looper, so fetched bitmaps are shared on
		// that thread.
		handler = new WXShareHandler(this);
	}

	@Override
	public void share(String title, String description, Object image, String thumburl) {
		Analytics.onEvent(context, "share_wxfriend");
		shareTitle = title;
		shareDescription = description;
		// thumburl is used as the webpage link, while image supplies the thumbnail.
		shareUrl = thumburl;
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context,context.getString(R.string.wx_no_install), Toast.LENGTH_LONG).show();
			Analytics.onEvent(context, "share_wxfriend_faild");
			return;
		}
		if (image instanceof Bitmap) {
			shareWebpage((Bitmap) image);
		} else {
			// A non-Bitmap image is cast to String and treated as a server path to download; any
			// other type throws ClassCastException.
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
			Analytics.onEvent(context, "share_wxfriend_faild");
			return;
		}
		WXImageObject imageObject = new WXImageObject();
		imageObject.setImagePath(url);
		WXMediaMessage mediaMessage = new WXMediaMessage();
		mediaMessage.mediaObject = imageObject;
		
		// The bounds-only pass reads the size, so the full decode can use a sample size that keeps
		// the bitmap small.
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
		req.transaction = buildTransaction(context.getString(R.string.share_weixin));
		req.message = mediaMessage;
		req.scene = 0;
		api.sendReq(req);
	}

	/**
	 * Picks the largest power of two not exceeding the smaller dimension ratio. For example,
	 * 1200x1200 against 150x150 gives a ratio of 8 and a result of 8, which decodes to 150x150.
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
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = shareTitle;
		msg.description = shareDescription;
		msg.thumbData = AppUtils.bitmapToByteArray(bitmap, 32f, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction(context.getString(R.string.share_weixin));
		req.message = msg;
		// Scene 0 is used here and in shareImageUrl, rather than the timeline scene.
		req.scene = 0;
		api.sendReq(req);
	}

	private String buildTransaction(String type) {
		// The millisecond suffix makes consecutive transaction strings differ.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {

	}

	private void showToast(int id) {
		Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
	}

	static class WXShareHandler extends Handler {
		private WeakReference<WXShareHelper> owner;

		public WXShareHandler(WXShareHelper owner) {
			this.owner = new WeakReference<WXShareHelper>(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			// Once the helper has been collected, late fetch results are ignored.
			WXShareHelper owner = this.owner.get();
			if (owner == null)
				return;
			switch (msg.what) {
			case MSG_BITMAP_LOADED:
				owner.shareWebpage((Bitmap) msg.obj);
				break;
			case MSG_BITMAP_FAILED:
				// A fallback bitmap from the task is still shared; a bare failure message only
				// shows share_faild.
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
		Thread t = new Thread(new ImageFetchTask(this, url));
		t.start();
	}
}
