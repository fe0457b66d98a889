/*
 * Shared static state for ad-network subclasses, which hide the empty static entry points here
 * with their own versions. Every field is static, so all subclasses read and write one common
 * copy.
 */
package com.renvivex.adsdks.common;

import android.widget.RelativeLayout;

import com.renvivex.adsdks.AdSDKCallback;
import com.renvivex.utils.CommercialBreakSDKUtils;

public class CombreAd {
    public static boolean loadingAd = false;
    public static boolean isPreCached = false;
    public static RelativeLayout m_parentView;
    public static int m_ad_duration_min = 0;
    public static long adStartTime = 0;
    public static long adEndTime = 0;
    public static boolean adShown = false;
    public static String adIdentifier = "";
    public static boolean showNow = false;
    public static String m_url;
    public static AdSDKCallback adCallback = null;

    public static void startAd(final RelativeLayout parentView, String identifier, String url, int ad_duration_min, AdSDKCallback adSdkCallback) {}

    public static void showAd(final RelativeLayout parentView, String identifier, String url, int ad_duration_min, AdSDKCallback callback) {}

    public static void requestAd(String identifier, String url) {}

    public static boolean isAdAvailable() {
        return false;
    }

    /**
     * Turns a shown ad into a not-shown one when it played for less than m_ad_duration_min
     * seconds; a minimum of 0 skips the check. Example: a start at 10000 ms and an end at 14500 ms
     * give 4 seconds after truncation, which is below a minimum of 5, so adShown becomes false.
     */
    protected static void checkForAdMinDuration() {
        CommercialBreakSDKUtils.cbsLog("AerservS m_ad_duration_min->"+m_ad_duration_min);
        if (m_ad_duration_min > 0 && adShown) {
            adEndTime = System.currentTimeMillis();
            int seconds = (int) ((adEndTime - adStartTime) / 1000);
            CommercialBreakSDKUtils.cbsLog("AerservS seconds->"+seconds);
            if (seconds < m_ad_duration_min) {
                adShown = false;
            }
        }
    }
}
