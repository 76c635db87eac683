/* Stand-in for Facebook Audience Network's com.facebook.ads.NativeAdsManager on the JVM host: a
 * plain ad network. loadAds answers on the main looper, as the SDK does, with `count` placeholder
 * ads (advertiser, headline and call to action, no media) and onAdsLoaded, or with onAdError when
 * there is no placement id. nextNativeAd hands the loaded ads out one by one; once they are all
 * handed out it starts a new load unless auto refresh was disabled. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;

public class NativeAdsManager {
    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final int count;
    private final ArrayDeque<NativeAd> ads = new ArrayDeque<>();
    private Listener listener;
    private boolean loaded;
    private boolean loading;
    private boolean autoRefresh = true;

    public NativeAdsManager(Context context, String placementId, int count) {
        this.placementId = placementId;
        this.count = count;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public synchronized void loadAds(NativeAdBase.MediaCacheFlag mediaCacheFlag) {
        if (loading) return;
        loading = true;
        mainHandler.post(this::answerLoad);
    }

    private void answerLoad() {
        AdError error = null;
        synchronized (this) {
            loading = false;
            if (placementId == null || placementId.isEmpty()) {
                error = new AdError("No placement id");
            } else {
                for (int i = 0; i < count; i++) {
                    ads.add(new NativeAd("Advertiser", "Sponsored", "Open"));
                }
                loaded = true;
            }
        }
        Listener l = listener;
        if (l == null) return;
        if (error != null) l.onAdError(error);
        else l.onAdsLoaded();
    }

    public synchronized boolean isLoaded() {
        return loaded;
    }

    public synchronized NativeAd nextNativeAd() {
        NativeAd ad = ads.poll();
        if (ads.isEmpty() && loaded && autoRefresh) loadAds(NativeAdBase.MediaCacheFlag.ALL);
        return ad;
    }

    public synchronized void disableAutoRefresh() {
        autoRefresh = false;
    }
}
