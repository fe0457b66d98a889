/* Stand-in for the AdMarvel SDK (not the real SDK): only the members this project calls. */
package com.admarvel.android.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/**
 * A request fills when its identifier is non-empty (onReceiveInterstitialAd), otherwise
 * onFailedToReceiveInterstitialAd. displayInterstitial shows the received ad once: displayed, then
 * closed. Every callback is posted to the main looper.
 */
public class AdMarvelInterstitialAds {
    public interface AdMarvelInterstitialAdListener {
        void onRequestInterstitialAd(AdMarvelInterstitialAds interstitialAds);

        void onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork sdkAdNetwork, AdMarvelInterstitialAds interstitialAds, AdMarvelAd ad);

        void onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork sdkAdNetwork, AdMarvelInterstitialAds interstitialAds, int errorCode, AdMarvelUtils.ErrorReason errorReason);

        void onCloseInterstitialAd(AdMarvelInterstitialAds interstitialAds);

        void onAdmarvelActivityLaunched(AdMarvelActivity admarvelActivity, AdMarvelInterstitialAds interstitialAds);

        void onAdMarvelVideoActivityLaunched(AdMarvelVideoActivity videoActivity, AdMarvelInterstitialAds interstitialAds);

        void onClickInterstitialAd(String clickUrl, AdMarvelInterstitialAds interstitialAds);

        void onInterstitialDisplayed(AdMarvelInterstitialAds interstitialAds);
    }

    private static final int NO_AD_FOUND_CODE = 204;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdMarvelInterstitialAdListener listener;
    private AdMarvelAd receivedAd;

    public AdMarvelInterstitialAds(Context context) {
    }

    public void setListener(AdMarvelInterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * This stub uses only the identifier: it ignores context, targetParams and url and fetches
     * nothing, unlike the real SDK, which requests the ad from its servers.
     */
    public void requestNewInterstitialAd(Context context, Map<String, Object> targetParams, final String identifier, String url) {
        final AdMarvelInterstitialAds self = this;
        receivedAd = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                listener.onRequestInterstitialAd(self);
                if (identifier != null && !identifier.isEmpty()) {
                    receivedAd = new AdMarvelAd();
                    listener.onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork.ADMARVEL, self, receivedAd);
                } else {
                    listener.onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork.ADMARVEL, self,
                            NO_AD_FOUND_CODE, AdMarvelUtils.ErrorReason.NO_AD_FOUND);
                }
            }
        });
    }

    public boolean isInterstitialAdAvailable() {
        return receivedAd != null;
    }

    /**
     * This stub starts no activity, so onAdmarvelActivityLaunched never fires and close follows
     * display at once, unlike the real SDK, where the ad stays up until the user closes it.
     */
    public boolean displayInterstitial(Activity activity, AdMarvelUtils.SDKAdNetwork sdkAdNetwork, AdMarvelAd ad) {
        if (receivedAd == null || ad != receivedAd) {
            return false;
        }
        receivedAd = null;
        final AdMarvelInterstitialAds self = this;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialDisplayed(self);
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCloseInterstitialAd(self);
                }
            }
        });
        return true;
    }
}
