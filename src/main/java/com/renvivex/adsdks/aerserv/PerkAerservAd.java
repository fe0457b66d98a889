/*
 * Loads and shows Aerserv interstitials, keeping all state in static fields shared with CombreAd.
 * requestAd builds a config whose preload setting is the inverse of showNow. With showNow set, the
 * interstitial is shown at once; otherwise it preloads and an hourly timer requests again.
 * Listener events update the loading and cached flags and route dismissal or failure to finishAd
 * on the UI thread, where the AdSDKCallback is told the result only while showNow is set.
 */
package com.renvivex.adsdks.aerserv;

import android.os.CountDownTimer;
import android.widget.RelativeLayout;

import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServEventListener;
import com.aerserv.sdk.AerServInterstitial;
import com.renvivex.activities.CommercialBreakSDKActivity;
import com.renvivex.adsdks.AdSDKCallback;
import com.renvivex.adsdks.common.CombreAd;
import com.renvivex.utils.CommercialBreakSDKUtils;

import java.util.List;

/**
 * A {@link CombreAd} implementation for Aerserv interstitials.
 */

public class PerkAerservAd extends CombreAd {
    static CountDownTimer m_countDownTimer;
    private static AerServInterstitial aerServInterstitial;

    /**
     * showNow is set before the request, so requestAd loads without preloading and shows right
     * away.
     */
    public static void startAd(RelativeLayout parentView, String identifier, String url, int ad_duration_min,
                               AdSDKCallback callback) {
        CommercialBreakSDKUtils.cbsLog("AerservS startAd");
        m_ad_duration_min = ad_duration_min;
        m_parentView = parentView;
        adCallback = callback;
        adIdentifier = identifier;
        showNow = true;
        requestAd(identifier, "");
    }

    /**
     * Plays a preloaded ad on the UI thread; without one, it asks finishAd for a show-now request
     * instead of reporting failure.
     */
    public static void showAd(RelativeLayout parentView, String identifier, String url, int ad_duration_min,
                              AdSDKCallback callback) {
        m_ad_duration_min = ad_duration_min;
        m_parentView = parentView;
        adCallback = callback;
        adIdentifier = identifier;
        if (isPreCached && aerServInterstitial != null) {
            showNow = true;
            CommercialBreakSDKUtils.cbsLog("AerservP Aerserv showAd");
            CommercialBreakSDKActivity.m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        adStartTime = System.currentTimeMillis();
                        CommercialBreakSDKUtils.cbsLog("AerservP StartTime");
                        CommercialBreakSDKUtils.cbsLog("AerservP Aerserv showAd1");
                        // Cleared before show so the same preloaded ad is not played twice; any
                        // exception from show leads to a fresh show-now request.
                        isPreCached = false;
                        aerServInterstitial.show();
                    } catch (Exception e) {
                        CommercialBreakSDKUtils.cbsLog("AerservP Aerserv showAd2");
                        e.printStackTrace();
                        finishAd(false, true);
                    }
                }
            });
        } else {
            showNow = false;
            CommercialBreakSDKUtils.cbsLog("AerservP Aerserv showAd3");
            finishAd(false, true);
        }
    }

    /**
     * Kills the current interstitial first on every path, before any new request replaces it.
     */
    private static void finishAd(boolean success, boolean requestAgain) {
        CommercialBreakSDKUtils.cbsLog("AerservS finishAd");
        if (aerServInterstitial != null) {
            aerServInterstitial.kill();
        }
        if (requestAgain == true) {
            // Set before requestAd, which reads showNow to disable preload and show the new ad
            // immediately.
            showNow = true;
            requestAd(adIdentifier, "");
        } else {
            if (adCallback != null && showNow) {

                adShown = success;
                // The duration check runs before the timer stops and before the callback reads
                // adShown.
                checkForAdMinDuration();
                stopTimer();
                adCallback.onAdFinished(adShown);
            }
        }
    }

    /**
     * Clears the cached flag up front, so isAdAvailable reports false until PRELOAD_READY arrives
     * for this new request. The timeout is 15 × 1000 = 15,000 ms.
     */
    public static void requestAd(String identifier, String url) {
        loadingAd = true;
        isPreCached = false;
        CommercialBreakSDKUtils.cbsLog("AerservS load");
        final AerServConfig config = new AerServConfig(CommercialBreakSDKUtils.mContext, identifier)
                .setPreload(!showNow)
                .setTimeout(15 * 1000);
        config.setEventListener(new AerServEventListener() {
            @Override
            public void onAerServEvent(AerServEvent event, List<Object> args) {
                // Finishing goes through finishAdOnMainThread, so finishAd runs on the UI thread
                // whatever thread delivers the event; only PRELOAD_READY marks an ad as cached.
                switch (event) {
                    case AD_LOADED:
                        loadingAd = false;
                        break;

                    case AD_DISMISSED:
                        finishAdOnMainThread(true, false);
                        break;

                    case AD_FAILED:
                        loadingAd = false;
                        isPreCached = false;
                        finishAdOnMainThread(false, false);
                        break;

                    case PRELOAD_READY:
                        CommercialBreakSDKUtils.cbsLog("AerservP PRELOAD_READY");
                        loadingAd = false;
                        isPreCached = true;
                        break;

                    case VIDEO_START:
                        // Overwrites the time set in showAd, so a video ad is timed from when
                        // playback starts.
                        adStartTime = System.currentTimeMillis();
                        CommercialBreakSDKUtils.cbsLog("AerservS StartTime");
                        break;

                    case VC_READY:
                        loadingAd = false;
                        break;

                    default:
                        break;
                }
            }
        });

        // Only the preload path arms the refresh timer; a show-now request ends through
        // AD_DISMISSED or AD_FAILED.
        if (showNow) {
            aerServInterstitial = new AerServInterstitial(config);
            aerServInterstitial.show();
        } else {
            aerServInterstitial = new AerServInterstitial(config);
            startTimer();
        }
    }

    public static void finishAdOnMainThread(final boolean success, final boolean requestAgain) {
        CommercialBreakSDKActivity.m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finishAd(success, requestAgain);
            }
        });
    }

    /**
     * The interval equals the duration (3,600,000 ms), so only onFinish acts: it requests a fresh
     * preload, which arms the timer again.
     */
    private static void startTimer() {
        stopTimer();
        // 60 min
        m_countDownTimer = new CountDownTimer(60 * 60 * 1000, 60 * 60 * 1000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                showNow = false;
                requestAd(adIdentifier, "");
            }
        }.start();
    }

    private static void stopTimer() {
        try {
            if (m_countDownTimer != null) {
                m_countDownTimer.cancel();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts a preload when nothing is cached or loading and returns the cached flag, which
     * becomes true only on PRELOAD_READY.
     */
    public static boolean isAdAvailable() {
        if (!isPreCached && !loadingAd) {
            showNow = false;
            requestAd(adIdentifier, "");
        }

        return isPreCached;
    }
}
