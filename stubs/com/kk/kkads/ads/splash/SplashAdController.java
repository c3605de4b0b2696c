/* Stand-in for the KK ad SDK (not served by any registry): shows no splash ad and reports at once
   (on the next main-loop turn) that the ad finished, so the splash goes on. */
package com.kk.kkads.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

public class SplashAdController {

    public interface SplashAdListener {
        void onAdShow();

        void onAdError(int error);

        void onAdMessage(String message);

        void onAdFinish();

        void onAdClosed();

        void onAdCountdown(long remnantTime);
    }

    public SplashAdController(Activity activity, ViewGroup container, TextView skipView, String product,
                              String appId, String splashPosId, String posId, String adParam,
                              final SplashAdListener listener, int timeoutMs) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFinish();
            }
        });
    }
}
