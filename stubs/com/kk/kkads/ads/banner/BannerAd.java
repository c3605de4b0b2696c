/* Stand-in for the KK ad SDK (not served by any registry): a banner that shows nothing and reports no event. */
package com.kk.kkads.ads.banner;

import android.content.Context;
import android.view.ViewGroup;

public class BannerAd {

    public interface AdListener {
        void onAdEvent(String tag);
    }

    public BannerAd(Context context, ViewGroup container, String product, String appId, String appKey,
                    String placementId, String channel) {
    }

    public void setInterval(int seconds) {
    }

    public void setAutoRefresh(boolean autoRefresh) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void setStatKey(String key) {
    }

    public void load() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
