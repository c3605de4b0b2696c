package com.kk.yingyu100.utils.net.login;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs requests on a pool of worker threads and delivers the results back through a Handler
 */
public abstract class AsyncHttpBase {
    /**
     * The maximum number of network threads
     */
    private static final int MAX_THREADS = 4;
    /**
     * Value of handle message id
     */
    protected static final int RESULT_AVAILABLE = 0;
    /**
     * MessageQueue
     */
    private static BlockingQueue<WorkMessage> sWorkQueue;

    static {
        // Worker count is the smaller of MAX_THREADS and the CPU count, so a 2-core device gets 2
        // threads and an 8-core device gets 4.
        int cpuCount = Runtime.getRuntime().availableProcessors();
        int threadCount = Math.min(MAX_THREADS, cpuCount);

        // One unbounded queue is shared by every subclass and instance, so tasks from all agents
        // compete for the same workers.
        sWorkQueue = new LinkedBlockingQueue<WorkMessage>();

        BaseWorkThread[] workThreads = new BaseWorkThread[threadCount];

        // Workers are started once when the class loads and run for the life of the process.
        for (int i = 0; i < workThreads.length; ++i) {
            workThreads[i] = new BaseWorkThread(sWorkQueue, "KKYuwen100HttpThread: " + i);
            workThreads[i].start();
        }
    }

    /**
     * Handle message after asynchronous thread back in the UI thread
     */
    private Handler mHandler = new Handler() {
        // Created with the no-argument Handler constructor, so it binds to the looper of the
        // thread that builds the instance; results arrive on that thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case RESULT_AVAILABLE: {
                    // Only RESULT_AVAILABLE messages are expected, and sendWorkMessage always puts
                    // a CallbackContainer in obj.
                    CallbackContainer callbackContainer = (CallbackContainer) msg.obj;

                    // A null replyTo drops the result without error.
                    if (callbackContainer.replyTo != null) {
                        int id = callbackContainer.id;
                        Object arg = (callbackContainer != null) ? callbackContainer.arg : null;
                        ((OnHttpRequestFinished) callbackContainer.replyTo).onHttpRequestBack(id, arg);
                    }
                }
                break;
            }
        }

    };

    /**
     * Thread to handle network request' task
     */
    protected static class BaseWorkThread extends Thread {
        /**
         * Message queue cache task
         */
        protected BlockingQueue<WorkMessage> mMessageQueue;

        protected BaseWorkThread(BlockingQueue<WorkMessage> messageQueue, String name) {
            super(name);
            mMessageQueue = messageQueue;
        }

        /**
         * Each worker blocks on take() and runs tasks one at a time; an interrupt while waiting
         * ends the thread.
         */
        @Override
        public void run() {
            try {
                while (true) {
                    WorkMessage message = mMessageQueue.take();
                    // An unchecked exception thrown by a handler escapes the loop and ends this
                    // worker for good.
                    message.handler.onHandleMessage(message);
                }
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected AsyncHttpBase() {
    }

    /**
     * Send message to asynchronous thread
     *
     * @param what     id of the task to run
     * @param handler  the object handler should be responsible to handle the message.
     * @param obj      Object
     * @param replyTo  {@link OnHttpRequestFinished}
     */
    protected void sendMessage(int what, BaseWorkHandler handler, Object obj, Object replyTo) {
        // Runs on the caller's thread; the handler's onHandleMessage later runs on a worker
        // thread.
        WorkMessage message = new WorkMessage(what, handler, obj, replyTo);
        sWorkQueue.add(message);
    }

    /**
     * send message from asynchronous thread to UI Thread
     *
     * @param msgId    represent which id should in Handler deal with
     * @param replyTo  {@link OnHttpRequestFinished}
     * @param arg      Object
     */
    protected void sendWorkMessage(int msgId, Object replyTo, Object arg) {
        // Called from a worker thread; the container carries the request id, listener and result
        // across to the handler thread.
        CallbackContainer callbackContainer = new CallbackContainer();

        callbackContainer.id = msgId;
        callbackContainer.replyTo = replyTo;
        callbackContainer.arg = arg;

        Message msg = new Message();
        msg.what = RESULT_AVAILABLE;
        msg.obj = callbackContainer;

        mHandler.sendMessage(msg);
    }

    /**
     * Send message to asynchronous thread
     */
    protected static class WorkMessage {
        int what;
        BaseWorkHandler handler;
        Object obj;
        Object replyTo;

        WorkMessage(int what, BaseWorkHandler handler, Object obj, Object replyTo) {
            this.what = what;
            this.handler = handler;
            this.obj = obj;
            this.replyTo = replyTo;
        }
    }

    /**
     * Payload of a RESULT_AVAILABLE message: id is the caller's request id, arg the result.
     */
    protected static class CallbackContainer {
        int id;
        Object replyTo;
        Object arg;
    }

    protected interface BaseWorkHandler {
        void onHandleMessage(WorkMessage msg);
    }

    /**
     * When the response after the results back, will transmit this interface's method inside.
     */
    public interface OnHttpRequestFinished {
        /**
         * Http response back
         *
         * @param requestId  Http request ID
         * @param bundle     result of the request
         */
        public void onHttpRequestBack(int requestId, Object bundle);
    }

}
