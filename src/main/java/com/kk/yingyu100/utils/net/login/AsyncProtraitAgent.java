/*
 * Queues portrait uploads and profile updates onto the shared worker threads of AsyncHttpBase and
 * reports each outcome to a listener on the thread whose looper the Handler was bound to. A public
 * method packs its arguments into an Object array and enqueues it with a message id. WorkHandler
 * unpacks that array on a worker thread, calls ProtraitAgent synchronously, and hands the boolean
 * result to sendWorkMessage. The Handler then calls onHttpRequestBack with the caller's request
 * id, so the array order must match on both sides.
 */
package com.kk.yingyu100.utils.net.login;

import android.content.Context;
import android.os.Looper;

import com.kk.yingyu100.utils.LogUtils;

public class AsyncProtraitAgent extends AsyncHttpBase {
    /**
     * Update user's portrait
     */
    private static final int PUT_PROTRAIT_ID = 1;

    /**
     * Update user's personal information
     */
    private static final int UPDATE_USER_INFO_ID = 2;

    private static AsyncProtraitAgent sInstance = null;

    private WorkHandler mWorkHandler = null;

    public static AsyncProtraitAgent getInstance(Context ctx) {

        // The Handler inherited from AsyncHttpBase binds to the looper of the thread that builds
        // the first instance, so building it off the main thread would deliver results to that
        // thread; this check only logs and then carries on.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtils.logError("This can only call by UI Thread!");
        }

        if (sInstance == null) {
            sInstance = new AsyncProtraitAgent(ctx);
        }

        return sInstance;
    }

    /**
     * Update user's portrait
     *
     * @param ctx        Context
     * @param request_id id passed back to the listener with the result.
     * @param portrait   user's portrait path
     * @param listener   user callback interface
     */
    public void putUserProtrait(Context ctx, int request_id, String portrait, OnHttpRequestFinished listener) {

        // With no listener the request is dropped before queueing, so the upload never runs.
        if (listener == null)
            return;

        // Slot order (0 request id, 1 file path, 2 context) is read back by
        // WorkHandler.putUserProtrait on the worker thread.
        Object[] params = new Object[3];
        params[0] = request_id;
        params[1] = portrait;
        params[2] = ctx;

        sendMessage(PUT_PROTRAIT_ID, mWorkHandler, params, listener);
    }

    /**
     * 更新用户信息
     *
     * @param user_info 封装了用户信息
     */
    public void updateUserInfo(int request_id, ThirdPartyLoginRet.LoginUserInfo user_info, OnHttpRequestFinished listener) {
        if (listener == null) {
            return;
        }

        Object[] params = new Object[2];
        params[0] = request_id;
        params[1] = user_info;

        sendMessage(UPDATE_USER_INFO_ID, mWorkHandler, params, listener);
    }

    private AsyncProtraitAgent(Context ctx) {
        mWorkHandler = new WorkHandler();
    }

    private class WorkHandler implements BaseWorkHandler {
        @Override
        public void onHandleMessage(WorkMessage msg) {
            // msg.what is the message id chosen by the public method, not the caller's request id;
            // the request id travels in params[0] and comes back as the listener's requestId.
            switch (msg.what) {
                case PUT_PROTRAIT_ID:
                    putUserProtrait(msg.obj, msg.replyTo);
                    break;

                case UPDATE_USER_INFO_ID:
                    updateUserInfo(msg.obj, msg.replyTo);
                    break;

                default:
                    LogUtils.logError(msg.what);
                    break;
            }
        }

        private void updateUserInfo(Object obj, Object replyTo) {
            Object[] params = (Object[]) obj;
            int request_id = (Integer) params[0];
            ThirdPartyLoginRet.LoginUserInfo user_info = (ThirdPartyLoginRet.LoginUserInfo) params[1];
            // Blocks this worker thread for the whole HTTP call; the boolean is boxed and reaches
            // the listener as its bundle argument.
            boolean ret_val = ProtraitAgent.getInstance().updateUserInfo(user_info);
            sendWorkMessage(request_id, replyTo, ret_val);
        }

        private void putUserProtrait(Object obj, Object replyTo) {
            Object[] params = (Object[]) obj;
            int request_id = (Integer) params[0];
            String portrait = (String) params[1];
            Context ctx = (Context) params[2];

            boolean ret_val = ProtraitAgent.getInstance().putUserProtrait(ctx, portrait);

            sendWorkMessage(request_id, replyTo, ret_val);
        }
    }
}
