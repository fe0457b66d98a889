/*
 * Declares the listener interfaces a host app implements to hear from CommercialBreakSDK about
 * init, each break's progress, availability, ad caching, ad-block detection and named ad events.
 */
package com.renvivex.callbacks;

import java.util.Map;

/**
 * Callbacks the host app hands to CommercialBreakSDK.
 */
public class Interfaces {

    public interface CommercialBreakSDKInitCallback {
        void onCommercialBreakSDKInit();
    }

    /**
     * Four calls follow one break: its start, each ad's start and completion, then its end with
     * the counts maxAds and successAds.
     */
    public interface CommercialBreakSDKVideoCallback {
        void onCommercialBreakStart();

        void onCommercialBreakAdStart();

        void onCommercialBreakAdComplete();

        void onCommercialBreakComplete(int maxAds, int successAds);
    }

    public interface CommercialBreakSDKAvailableCallback {
        void onCommercialBreakSDKIsAvailable(boolean available);
    }

    public interface CommercialBreakSDKAdCachedCallback {
        void onCommercialBreakSDKIsAdCached(boolean cached);
    }

    public interface CommercialBreakSDKAdBlockCallback {
        void onCommercialBreakSDKAdBlockDetected();
    }

    public interface CommercialBreakSDKAdEventsCallback {
        void onCommercialBreakSDKAdEvent(String eventName, Map<String, Object> parameters);
    }
}
