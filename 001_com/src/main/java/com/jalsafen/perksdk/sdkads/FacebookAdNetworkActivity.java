package com.jalsafen.perksdk.sdkads;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.jalsafen.perksdk.sdkevents.ClaimEvent;
import com.jalsafen.perksdk.sdkevents.TrackEvent;
import com.jalsafen.perksdk.sdkui.CommonViews;
import com.jalsafen.perksdk.utils.Utils;

/**
 * Plays one Facebook Audience Network interstitial for the placement set before it starts,
 * reports it to its event and finishes.
 */
public class FacebookAdNetworkActivity extends Activity {
    private static String placementId = "";
    private static boolean onlyAds, fromPortal, passive;
    private static ClaimEvent claimEvent;
    private static TrackEvent trackEvent;
    private InterstitialAd interstitialAd;

    public static void setPlacementId(String id) {
        placementId = id;
    }

    public static void setAdOptions(boolean isOnlyAds, boolean isFromPortal, boolean isPassive) {
        onlyAds = isOnlyAds;
        fromPortal = isFromPortal;
        passive = isPassive;
    }

    /** The event the ad is watched for: a claimed one, or (with only ads) a tracked one. */
    public static void setEvents(ClaimEvent claim, TrackEvent track) {
        claimEvent = claim;
        trackEvent = track;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interstitialAd = new InterstitialAd(this, placementId);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (claimEvent != null) {
                    claimEvent.adWatched();
                } else if (trackEvent != null) {
                    trackEvent.adWatched();
                }
                finish();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                CommonViews.showAlertFail(Utils.getAppContext());
                finish();
            }

            @Override
            public void onAdLoaded(Ad ad) {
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
