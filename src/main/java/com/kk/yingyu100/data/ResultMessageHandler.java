/*
 * Delivers TaskExecutor results on the thread whose Looper was current when the handler was built.
 * It unpacks each TaskResult and calls its ResultCallback; it only logs other message codes.
 */
package com.kk.yingyu100.data;

import android.os.Handler;
import android.os.Message;

import com.kk.yingyu100.utils.LogUtils;

/**
 * Customized message handler for posting result message.
 */
class ResultMessageHandler extends Handler {

	final TaskExecutor owner;
	
	ResultMessageHandler(TaskExecutor owner) {
		// The no-argument Handler constructor binds to the current thread's Looper, which decides
		// the thread that runs onResult.
		super();
		
        this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			case TaskExecutor.MSG_RESULT: {
				// msg.obj is callback listener and data

				TaskExecutor.TaskResult result = (TaskExecutor.TaskResult)msg.obj;
				// A result with no callback is dropped; a non-null callback must implement
				// ResultCallback or the cast throws.
				if (result.callback != null) {
					int cmd = result.what;
					((TaskExecutor.ResultCallback)result.callback)
							.onResult(cmd,
									(result.data != null) ? result.data : null);
				}
				break;
			}
			default:
				LogUtils.log(msg.what);
				break;
		}
	}
}
