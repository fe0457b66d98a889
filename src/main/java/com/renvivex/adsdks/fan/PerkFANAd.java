/*
 * Loads and shows interstitial ads through the com.facebook.ads library and keeps one
 * InterstitialAd in a static field. startAd loads and shows as soon as the load succeeds.
 * requestAd loads silently and arms an hourly timer that repeats the request. showCachedAd shows
 * the kept ad or falls back to a fresh load-and-show. The showNow flag, read in onAdLoaded,
 * decides whether a load ends in display, and dismissal or an error destroys the ad and reports
 * the outcome through the shared callback.
 */
package com.renvivex.adsdks.fan;

import android.os.CountDownTimer;
import android.widget.RelativeLayout;

import com.renvivex.activities.CommercialBreakSDKActivity;
import com.renvivex.adsdks.AdSDKCallback;
import com.renvivex.adsdks.common.CombreAd;
import com.renvivex.utils.CommercialBreakSDKUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class PerkFANAd extends CombreAd {

    private static InterstitialAd adViewInterstitialAd;
    static CountDownTimer m_countDownTimer;

    public static void startAd(final RelativeLayout parentView, String identifier, String url, int ad_duration_min, AdSDKCallback adSdkCallback) {
        CommercialBreakSDKUtils.cbsLog("FANS startAd");
        m_parentView = parentView;
        adCallback = adSdkCallback;
        adIdentifier = identifier;
        m_url = url;
        showNow = true;
        loadAd(adIdentifier);
    }

    /**
     * Stores the callback and identifier first, so that a fallback load, and its later dismissal
     * or error, report to this caller.
     */
    public static void showCachedAd(String identifier, String url, int ad_duration_min, AdSDKCallback callback) {
        adCallback = callback;
        adIdentifier = identifier;
        m_url = url;
        showNow = true;
        // requestAd sets isPreCached before its load finishes. Any exception from show therefore
        // falls back to a fresh load, which shows when it arrives.
        if (isPreCached && adViewInterstitialAd != null) {
            try {
                adViewInterstitialAd.show();
            } catch (Exception e) {
                showNow = true;
                loadAd(adIdentifier);
            }
        } else {
            showNow = true;
            loadAd(adIdentifier);
        }
    }

    public static void requestAd(String identifier, String url) {
        CommercialBreakSDKUtils.cbsLog("FANP requestAd");
        // The cache flag is set when the load is issued, so isAdAvailable reports true from this
        // point on.
        isPreCached = true;
        adIdentifier = identifier;
        m_url = url;
        showNow = false;
        loadAd(adIdentifier);
        startTimer();
    }

    public static void loadAd(String identifier) {
        // A new instance replaces the field on every call, so the listener below and show act on
        // whichever ad is current.
        adViewInterstitialAd = new InterstitialAd(CommercialBreakSDKUtils.mContext, identifier);

        adViewInterstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                finishAd(true);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                finishAd(false);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // showNow chooses between displaying now and keeping the ad for showCachedAd. show
                // is posted to the activity's UI thread, so CommercialBreakSDKActivity.m_activity
                // must be set.
                if(showNow) {
                    CommercialBreakSDKActivity.m_activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adViewInterstitialAd.show();
                        }
                    });
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

        });

        // Request an ad
        adViewInterstitialAd.loadAd();
    }

    private static void finishAd(boolean isComplete){

        CommercialBreakSDKUtils.cbsLog("FANS finishAd");
        // Clean up: the destroyed ad is let go, so the next showCachedAd loads a new one
        if(adViewInterstitialAd != null)
            adViewInterstitialAd.destroy();
        adViewInterstitialAd = null;
        // Without a callback the timer is not stopped, so the hourly reloads continue.
        if (adCallback != null) {
            adCallback.onAdFinished(isComplete);
            stopTimer();
        }
    }

    private static void startTimer(){
        // Cancelling first leaves a single timer armed across repeated requests.
        stopTimer();
        // The duration and the interval are both one hour (1*60*60*1000 = 3,600,000 ms). onTick
        // does nothing, and onFinish re-runs requestAd, which re-arms this timer, giving an hourly
        // refresh.
        m_countDownTimer = new CountDownTimer(1*60*60*1000,1*60*60*1000) {
            public void onTick(long millisUntilFinished) {

            }
            public void onFinish() {
                requestAd(adIdentifier, m_url);
            }
        }.start();
    }

    private static void stopTimer(){
        try {
            if (m_countDownTimer != null) {
                m_countDownTimer.cancel();
            }
        } catch (Exception e) {
        }
    }
    public static boolean isAdAvailable() {
        // Starts a silent load when nothing is cached and loadingAd is false. The return value
        // reflects the state before that load completes.
        if (!isPreCached && !loadingAd) {
            showNow = false;
            loadAd(adIdentifier);
        }
        return isPreCached;
    }
}
