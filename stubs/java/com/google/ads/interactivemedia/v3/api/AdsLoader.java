/* Stand-in for the Google IMA SDK (not the real SDK): only the members this project calls. */
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Answers each request on the main looper: a non-empty ad tag URL loads an AdsManager, anything else fails. */
public class AdsLoader {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private final List<AdsLoadedListener> loadedListeners = new ArrayList<>();

    AdsLoader() {
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    /**
     * This stub never fetches the tag URL, so any non-empty one loads an ad, unlike IMA, which
     * requests the ad response and reports its load errors.
     */
    public void requestAds(final AdsRequest request) {
        final String adTagUrl = request.adTagUrl;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (adTagUrl == null || adTagUrl.isEmpty()) {
                    AdErrorEvent event = new AdErrorEvent(new AdError("No ad tag URL"));
                    for (AdErrorEvent.AdErrorListener listener : new ArrayList<>(errorListeners)) {
                        listener.onAdError(event);
                    }
                    return;
                }
                AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(
                        new AdsManager(adTagUrl, request.adDisplayContainer));
                for (AdsLoadedListener listener : new ArrayList<>(loadedListeners)) {
                    listener.onAdsManagerLoaded(event);
                }
            }
        });
    }

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent);
    }
}
