/*
 * Keeps a single process-wide listener on the phone's call state and relays each change to
 * registered callbacks. getInstance builds the monitor once, and building it registers a
 * PhoneStateListener for LISTEN_CALL_STATE. Each onCallStateChanged from the system goes through
 * dispatchCallState. That method maps idle, ringing and off-hook to onIdle, onRinging and
 * onOffhook on every callback, in the order the callbacks were added. stopListening unregisters
 * the listener with LISTEN_NONE.
 */
package com.kk.yingyu100.utils;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 来电状态监听
 */
public class CallStateMonitor
{
    private static CallStateMonitor instance;

    private TelephonyManager telephonyManager;
    private CallStateListener stateListener;

    private List<CallStateCallback> callbacks = new ArrayList<CallStateCallback>();

    private CallStateMonitor(Context ctx)
    {
        // The singleton keeps the TelephonyManager obtained through the application context, not
        // the caller's Context.
        telephonyManager = (TelephonyManager)ctx.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        stateListener = new CallStateListener();
        telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public static CallStateMonitor getInstance(Context ctx)
    {
        if (instance == null)
        {
            synchronized (CallStateMonitor.class)
            {
                if (instance == null)
                {
                    // The Context from whichever call creates the instance is the one used; ctx
                    // passed in later calls is ignored.
                    instance = new CallStateMonitor(ctx);
                }
            }
        }
        return instance;
    }

    public void addCallback(CallStateCallback callback)
    {
        // Each callback is held at most once, compared with equals, so adding the same one twice
        // still gives one notification per state change.
        if (!callbacks.contains(callback))
        {
            callbacks.add(callback);
        }
    }

    public void removeCallback(CallStateCallback callback)
    {
        if (callbacks.contains(callback))
        {
            callbacks.remove(callback);
        }
    }

    /**
     * A state outside the three cases matches no branch and notifies nobody; incomingNumber is
     * passed through unchanged.
     */
    private void dispatchCallState(int state, String incomingNumber)
    {
        for (CallStateCallback callback : callbacks)
        {
            switch (state)
            {
                case TelephonyManager.CALL_STATE_IDLE:
                    callback.onIdle(incomingNumber);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    callback.onRinging(incomingNumber);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    callback.onOffhook(incomingNumber);
                    break;
            }
        }
    }

    private class CallStateListener extends PhoneStateListener
    {
        @Override
        public void onCallStateChanged(int state, String incomingNumber)
        {
            dispatchCallState(state, incomingNumber);
        }
    }

    public void stopListening()
    {
        // LISTEN_NONE cancels the call-state subscription made in the constructor, so later state
        // changes are no longer dispatched.
        telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_NONE);
        stateListener = null;
        telephonyManager = null;
    }

    /**
     * 来电状态回调接口
     */
    public static interface CallStateCallback
    {
        public abstract void onRinging(String incomingNumber);
        public abstract void onIdle(String incomingNumber);
        public abstract void onOffhook(String incomingNumber);
    }
}
