/*
 * Runs on the thread whose looper the handler was bound to and turns each RESULT_WHAT message from
 * AsyncWorker.postResult into a DataCallback.onDataBack call with the posted code and data.
 */
package com.kk.yingyu100.provider;

import android.os.Handler;
import android.os.Message;

import com.kk.yingyu100.utils.LogUtils;

class ResultHandler extends Handler {
	
	final AsyncWorker owner;
	
	ResultHandler(AsyncWorker owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case AsyncWorker.RESULT_WHAT:
			AsyncWorker.ResultHolder holder = (AsyncWorker.ResultHolder) msg.obj;
			// Results posted without a callback are dropped.
			if (holder.callback != null) {
				int resultCode = holder.resultCode;
				Object callback = holder.callback;
				Object data = holder.data;
				((AsyncWorker.DataCallback) callback).onDataBack(resultCode, data != null ? (Object) data : (Object) null);
			}
			break;

		default:
			LogUtils.logUnknownCode(msg.what);
			break;
		}
	}
}
