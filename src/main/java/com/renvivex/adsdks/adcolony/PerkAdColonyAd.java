/*
 * Fetches and shows AdMarvel interstitials, keeping all state in static fields, most of them
 * inherited from CombreAd. requestAd preloads in the background with showNow false and arms an
 * hourly timer that requests again. startAd requests with showNow true, so the ad shows as soon as
 * it arrives. The listener's onReceiveInterstitialAd marks the ad cached and, when a show is
 * pending, calls showAd through the sharedManager instance. Close and failure callbacks end in
 * finishAd, which reports to the AdSDKCallback only while showNow is set.
 */
package com.renvivex.adsdks.adcolony;

import android.os.CountDownTimer;

import com.admarvel.android.ads.AdMarvelActivity;
import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelInterstitialAds;
import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelVideoActivity;
import com.renvivex.activities.CommercialBreakSDKActivity;
import com.renvivex.adsdks.AdSDKCallback;
import com.renvivex.adsdks.common.CombreAd;
import com.renvivex.utils.CommercialBreakSDKUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A {@link CombreAd} implementation that serves interstitials through AdMarvel.
 */

public class PerkAdColonyAd extends CombreAd {
    static PerkAdColonyAd perkAdColonyAd;
    static CountDownTimer m_countDownTimer;
    /**
     * Every request sends this one fixed value under the POSTAL_CODE key as a targeting parameter.
     */
    private static final String POSTAL_CODE = "POSTAL_CODE";
    private static final String POSTAL_CODE_VAL = "64106";
    /**
     * Hosting activities handed over by the listener's launch callbacks, kept so
     * onCloseInterstitialAd can finish them.
     */
    private static AdMarvelActivity m_adMarvelActivity = null;
    private static AdMarvelVideoActivity m_adMarvelVideoActivity = null;
    private static AdMarvelInterstitialAds m_adMarvelInterstitialAds;
    private static AdMarvelUtils.SDKAdNetwork m_sdkAdNetwork;
    private static AdMarvelAd m_adMarvelAd;

    /**
     * Starts a show-now request. Unlike requestAd, it skips AdMarvelUtils.initialize and the
     * refresh timer, and the ad is displayed from onReceiveInterstitialAd because showNow is true.
     */
    public static void startAd(String identifier, String url, int ad_duration_min,
                               AdSDKCallback callback) {
        CommercialBreakSDKUtils.cbsLog("AdColonyS AdColonyS startAd");
        m_ad_duration_min = ad_duration_min;
        adCallback = callback;
        adIdentifier = identifier;
        m_url = url;
        showNow = true;
        Map<String, Object> targetParams = new HashMap<String, Object>();
        targetParams.put(POSTAL_CODE, POSTAL_CODE_VAL);
        // A new AdMarvelInterstitialAds replaces any earlier one, so showAd's availability check
        // and display use this request's object.
        m_adMarvelInterstitialAds = new AdMarvelInterstitialAds(CommercialBreakSDKUtils.mContext);
        m_adMarvelInterstitialAds.setListener(adMarvelInterstitialAdListener);
        m_adMarvelInterstitialAds.requestNewInterstitialAd(CommercialBreakSDKUtils.mContext, targetParams, adIdentifier, m_url);
    }

    /**
     * Lazily creates the single instance the listener uses to reach the instance method showAd; it
     * holds no state of its own.
     */
    public static PerkAdColonyAd sharedManager() {
        if (perkAdColonyAd == null) {
            perkAdColonyAd = new PerkAdColonyAd();
        }

        return perkAdColonyAd;
    }

    /**
     * Background preload: showNow is cleared so a received ad is cached instead of shown, and
     * startTimer restarts the hourly refresh on each call.
     */
    public static void requestAd(String identifier, String url) {
        Map<AdMarvelUtils.SDKAdNetwork, String> publisherIds = new HashMap<AdMarvelUtils.SDKAdNetwork, String>();
        AdMarvelUtils.initialize(CommercialBreakSDKUtils.mContext, publisherIds);
        CommercialBreakSDKUtils.cbsLog("AdColonyP requestAd");
        loadingAd = true;
        adIdentifier = identifier;
        m_url = url;
        showNow = false;
        startTimer();
        Map<String, Object> targetParams = new HashMap<String, Object>();
        targetParams.put(POSTAL_CODE, POSTAL_CODE_VAL);
        //Instantiate the AdMarvelInterstitialAds class
        m_adMarvelInterstitialAds = new AdMarvelInterstitialAds(CommercialBreakSDKUtils.mContext);
        //Set the listener for the Interstitial Ads. 
        m_adMarvelInterstitialAds.setListener(adMarvelInterstitialAdListener);
        //Call the requestNewInterstitialAd method to fetch an Interstitial Ad.
        m_adMarvelInterstitialAds.requestNewInterstitialAd(CommercialBreakSDKUtils.mContext, targetParams, adIdentifier, m_url);
    }

    /**
     * With requestAgain, the ad is fetched anew for immediate display. Otherwise the outcome
     * reaches the callback only when a show is pending, so failures during a background preload
     * stay silent.
     */
    private static void finishAd(boolean success, boolean requestAgain) {
        CommercialBreakSDKUtils.cbsLog("AdColonyS finishAd");
        if (requestAgain == true) {
            requestAd(adIdentifier, m_url);
            // This must follow requestAd, which clears showNow; set afterwards, it makes the next
            // received ad show at once rather than only being cached.
            showNow = true;
        } else {
            if (adCallback != null && showNow) {
                adShown = success;
                // Runs after adShown is set and before the callback reads it; the hourly timer is
                // stopped only after the callback returns.
                checkForAdMinDuration();
                adCallback.onAdFinished(adShown);
                stopTimer();
            }
        }
    }

    public void showAd(String identifier, String url, int ad_duration_min,
                       AdSDKCallback callback) {
        CommercialBreakSDKUtils.cbsLog("AdColonyP showAd");
        m_ad_duration_min = ad_duration_min;
        adIdentifier = identifier;
        m_url = url;
        showNow = true;
        adCallback = callback;
        // There are three outcomes. A cached, available ad is displayed; a cached ad that is no
        // longer available is reported as not shown; with nothing cached, a new request is made
        // and shown on arrival.
        if (isPreCached) {
            // Cleared before displaying, so a second showAd call takes the request path instead of
            // showing the same ad again.
            isPreCached = false;
            if (m_adMarvelInterstitialAds.isInterstitialAdAvailable()) {
                adStartTime = System.currentTimeMillis();
                CommercialBreakSDKUtils.cbsLog("AdColonyP StartTime");
                CommercialBreakSDKUtils.cbsLog("AdColonyP showAd1");
                boolean isDisplayed = m_adMarvelInterstitialAds.displayInterstitial(CommercialBreakSDKActivity.m_activity, m_sdkAdNetwork, m_adMarvelAd);
                // A failed display triggers a fresh request rather than a report, so the callback
                // waits for that next ad.
                if (!isDisplayed) {
                    CommercialBreakSDKUtils.cbsLog("AdColonyP showAd4");
                    finishAd(false, true);
                }
            } else {
                CommercialBreakSDKUtils.cbsLog("AdColonyP showAd2");
                finishAd(false, false);
            }
        } else {
            CommercialBreakSDKUtils.cbsLog("AdColonyP showAd3");
            finishAd(false, true);
        }
    }

    /**
     * The interval equals the duration (60 × 60 × 1000 = 3,600,000 ms), so onTick does nothing and
     * only onFinish matters. Since requestAd calls startTimer again, the refresh repeats every
     * hour until stopTimer cancels it.
     */
    private static void startTimer() {
        stopTimer();
        // 60 min
        m_countDownTimer = new CountDownTimer(60 * 60 * 1000, 60 * 60 * 1000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                requestAd(adIdentifier, m_url);
            }
        }.start();
    }

    static AdMarvelInterstitialAds.AdMarvelInterstitialAdListener adMarvelInterstitialAdListener = new AdMarvelInterstitialAds.AdMarvelInterstitialAdListener() {

        @Override
        public void onRequestInterstitialAd(AdMarvelInterstitialAds interstitialAds) {
            CommercialBreakSDKUtils.cbsLog("admarvel onRequestInterstitialAd");
        }

        @Override
        public void onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork sdkAdNetwork, AdMarvelInterstitialAds interstitialAds, AdMarvelAd ad) {
            CommercialBreakSDKUtils.cbsLog("admarvel onReceiveInterstitialAd");
            m_sdkAdNetwork = sdkAdNetwork;
            m_adMarvelAd = ad;
            loadingAd = false;
            // The network and ad kept here are the ones passed to displayInterstitial in showAd,
            // which displays them right away when a show is pending.
            isPreCached = true;
            if (showNow) sharedManager().showAd(adIdentifier, m_url, m_ad_duration_min, adCallback);
        }

        @Override
        public void onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork sdkAdNetwork, AdMarvelInterstitialAds interstitialAds, int errorCode, AdMarvelUtils.ErrorReason errorReason) {
            CommercialBreakSDKUtils.cbsLog("admarvel onFailedToReceiveInterstitialAd");
            loadingAd = false;
            isPreCached = false;
            // A failed request ends a pending show as not shown; with showNow false, finishAd does
            // nothing and only the flags above change.
            finishAd(false, false);
        }

        @Override
        public void onCloseInterstitialAd(AdMarvelInterstitialAds interstitialAds) {
            CommercialBreakSDKUtils.cbsLog("admarvel onCloseInterstitialAd");
            // Only one hosting activity is finished; the plain activity takes precedence over the
            // video activity. Each is let go once finished, so a later ad finishes its own.
            if (m_adMarvelActivity != null) {
                m_adMarvelActivity.finish();
                m_adMarvelActivity = null;
            } else if (m_adMarvelVideoActivity != null) {
                m_adMarvelVideoActivity.finish();
                m_adMarvelVideoActivity = null;
            }
            // Closing counts as a shown ad; finishAd reports true to the callback if a show was
            // pending.
            finishAd(true, false);
        }

        @Override
        public void onAdmarvelActivityLaunched(AdMarvelActivity admarvelActivity,
                                               AdMarvelInterstitialAds interstitialAds) {
            CommercialBreakSDKUtils.cbsLog("admarvel onAdmarvelActivityLaunched");
            m_adMarvelActivity = admarvelActivity;
        }

        @Override
        public void onAdMarvelVideoActivityLaunched(AdMarvelVideoActivity videoActivity, AdMarvelInterstitialAds interstitialAds) {
            CommercialBreakSDKUtils.cbsLog("admarvel onAdMarvelVideoActivityLaunched");
            m_adMarvelVideoActivity = videoActivity;
        }

        @Override
        public void onClickInterstitialAd(String clickUrl, AdMarvelInterstitialAds interstitialAds) {
            CommercialBreakSDKUtils.cbsLog("admarvel onClickInterstitialAd");
        }

        @Override
        public void onInterstitialDisplayed(AdMarvelInterstitialAds interstitialAds) {
            CommercialBreakSDKUtils.cbsLog("admarvel onInterstitialDisplayed");
        }
    };

    private static void stopTimer() {
        try {
            if (m_countDownTimer != null) {
                m_countDownTimer.cancel();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts a background load when nothing is cached or loading, then returns the cached flag, so
     * callers polling it see true once onReceiveInterstitialAd has run.
     */
    public static boolean isAdAvailable() {
        if (!isPreCached && !loadingAd) {
            requestAd(adIdentifier, m_url);
        }

        return isPreCached;
    }
}
