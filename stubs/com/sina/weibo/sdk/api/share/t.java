/* Stand-in for the Sina Weibo SDK (obfuscated names as the app calls them; not served by any registry): creates the share API. It acts as an installed Weibo client: a share request is
 * checked and answered (errCode 0, or 2 for an empty message) to the listener kept by a(Intent, f.b),
 * on the main thread. */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class t {
    public static g a(Context context, String appKey) {
        return new Api();
    }

    private static class Api implements g {
        private boolean registered;
        private f.b listener;

        @Override
        public boolean a() {
            return true;
        }

        @Override
        public boolean b() {
            return true;
        }

        @Override
        public int c() {
            return 10351;
        }

        @Override
        public boolean d() {
            registered = true;
            return true;
        }

        @Override
        public boolean a(Intent intent, f.b listener) {
            this.listener = listener;
            return false;
        }

        @Override
        public boolean a(Activity activity, b request) {
            if (!registered) {
                return false;
            }
            final c response = new c();
            response.a = request.a;
            response.b = request.hasContent() ? 0 : 2;
            final f.b target = listener;
            if (target != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        target.a(response);
                    }
                });
            }
            return true;
        }
    }
}
