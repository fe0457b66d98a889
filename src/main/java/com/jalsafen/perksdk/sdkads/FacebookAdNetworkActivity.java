/*
 * Loads a Facebook Audience Network interstitial on create and shows it once it has loaded. When
 * the user dismisses the ad it is reported through adWatched; a load error shows the fail alert
 * instead. Either outcome finishes the activity, and onDestroy releases the ad.
 */
package com.jalsafen.perksdk.sdkads;

import android.os.Bundle;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.jalsafen.perksdk.sdkui.CommonViews;
import com.jalsafen.perksdk.utils.Utils;

/**
 * Plays one Facebook Audience Network interstitial for the placement set before it starts,
 * reports it to its event and finishes.
 */
public class FacebookAdNetworkActivity extends AdEventActivity {
    /**
     * Static: setPlacementId must be called before the activity starts, and the empty default
     * stays until then.
     */
    private static String placementId = "";
    private InterstitialAd interstitialAd;

    public static void setPlacementId(String id) {
        placementId = id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is read only here, so a later setPlacementId affects only the next activity.
        interstitialAd = new InterstitialAd(this, placementId);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // The ad counts only on dismissal, not when it is displayed.
                adWatched();
                finish();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                CommonViews.showAlertFail(Utils.getAppContext());
                finish();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // show is called only once the ad has loaded.
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }
        });
        interstitialAd.loadAd();
    }

    @Override
    protected void onDestroy() {
        interstitialAd.destroy();
        super.onDestroy();
    }
}
