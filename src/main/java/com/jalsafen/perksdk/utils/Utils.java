package com.jalsafen.perksdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.webkit.CookieManager;

import com.jalsafen.perksdk.PerkInterface;
import com.jalsafen.perksdk.PerkManager;
import com.jalsafen.perksdk.sdkads.AdActivity;
import com.jalsafen.perksdk.sdkads.FacebookAdNetworkActivity;
import com.jalsafen.perksdk.sdkapi.v1.ads.Ad;
import com.jalsafen.perksdk.sdkapi.v1.common.Provider;
import com.jalsafen.perksdk.sdkapi.v1.end.End;
import com.jalsafen.perksdk.sdkevents.ClaimEvent;
import com.jalsafen.perksdk.sdkevents.PerkSDKEvent;
import com.jalsafen.perksdk.sdkevents.PerkSDKEventManager;
import com.jalsafen.perksdk.sdkevents.TrackEvent;
import com.jalsafen.perksdk.sdkui.CommonViews;
import com.jalsafen.perksdk.sdkwebpage.PerkSDKWebView;
import com.jalsafen.perksdk.sdkwidget.LearnMoreActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * @defgroup utils Utilities
 * This group provides defines utility classes and methods.
 *
 */
/**
 * @ingroup utils
 * Utility methods for the SDK.
 *
 */
public class Utils {

    public static String m_strAdvertisingId = "";
    public static String m_strAppKey = "";
    public static String m_strAdBlockStatus = "";
    private static String deviceInfo = "";
    private static String app_name = "";
    private static int device_height_px = 0;
    private static int device_width_px = 0;
    public static String userAgent = "";

    public static boolean m_bIsBlockingDialog = false;
    public static boolean m_suppressNotifications = false;

    private static DisplayMetrics displayMetrics;
    private static Context appContext;
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefseditor;
    public static Typeface robotoBlack;
    private static PackageManager packageManager;
    private static ApplicationInfo appInfo;
    public static PackageInfo packageInfo;
    public static String[] m_Countries;

    public static String TAG = "PerkSDK";

    // State of the older call surface (PerkManager's trackEvent with a PerkInterface, FAN,
    // Pollfish, TapSense and Functions).
    public static String m_strAppsaholicID = "";
    public static String m_strSdkStatus = "";
    public static String m_strSubId = "";
    public static String m_strUserID = "";
    public static String m_strUserName = "";
    public static String m_strUserAvailablePoints = "";
    public static String m_strUserPendingPoints = "";
    public static String m_unclaimedEvents = "";
    public static String m_strEventID = "";
    public static String m_strEventPoints = "0";
    public static String m_strNotificationText = "";
    public static String m_strEventExtra = "";
    public static String m_surveyIncomplete = "false";
    public static boolean m_bInitSDK = false;
    public static boolean m_bCloseButton = false;
    public static boolean m_bPortalDestination = false;
    public static boolean m_bIsUnclaimed = false;
    public static boolean m_bStandaloneAd = false;
    public static boolean m_pointEarned = false;
    public static boolean m_dataPointsRequest = false;
    public static boolean m_surveyWaterfallRequest = false;
    public static AsyncTask<String, ?, ?> m_objAsyncTaskTrackEvent;
    public static PerkInterface m_objPerkInterface;
    /** The current waterfall, each entry with "name" and "tag"; m_nCurrentAdIndex is the one tried. */
    public static ArrayList<HashMap<String, String>> m_arrWaterfall = new ArrayList<HashMap<String, String>>();
    public static int m_nCurrentAdIndex = -1;

    /**
     * Set the application context.
     *
     * @param            context application context
     */

    public static void setAppContext(Context context) {

        // Every other member reads these statics, so this method must run before any of them;
        // until then they are null or zero.
        Utils.appContext = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        prefseditor = prefs.edit();
        try {
            // The package lookups come first. The cast needs an Activity: passing any other
            // Context throws there and leaves the metrics at zero.
            packageManager = appContext.getPackageManager();
            packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), PackageManager.GET_PERMISSIONS);

            displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        } catch (Exception e) {
        }
        // This runs after the metrics and package info are filled in. If it ran earlier, it would
        // record a 0x0 size and fall back to its catch blocks.
        getUserAgent();
        try {
            // A missing font asset is ignored, so robotoBlack stays null and callers must allow
            // for that.
            robotoBlack = Typeface.createFromAsset(appContext.getAssets(), "fonts/Roboto-Black.ttf");
        } catch (Exception e) {

        }

    }

    /**
     * Get the application context.
     *
     * @return            application context
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     *
     * Gets the {@link DisplayMetrics} object that describes the screen density, width, height, etc.
     *
     * @return DisplayMetrics for this screen
     */
    public static DisplayMetrics getDisplayMetrics() {
        return displayMetrics;
    }

    /**
     * Gets the resolution of the screen.
     *
     * @return resolution as a formatted string {@code "WIDTHxHEIGHT"}
     */
    public static String getResolution() {
        return "" + displayMetrics.widthPixels + "x" + displayMetrics.heightPixels;
    }

    /**
     * Check if ad blockers are enabled on the device.
     *
     * @param   c context for the caller
     * @return  true if ad blockers are found, false otherwise
     */
    public static boolean detectAdBlockers(Context c) {
        // The context argument is unused. The check depends only on the hosts file.
        return detectInHostFile();
    }

    private static final String[] HOSTS_FILES = { "/etc/hosts",
            "/system/etc/hosts",
            "/data/data/hosts" };

    private static final String[] HOSTS_FILE_PATTERNS = { "aerserv",
            "facebook" };

    private static boolean detectInHostFile() {
        boolean res = false;

        // Look for hosts file in known locations
        File hostsFile = null;
        // Only the first readable path is kept. If none is readable, hostsFile holds the last
        // candidate and the canRead test below rejects it.
        for(String hostsFilename: HOSTS_FILES) {
            hostsFile = new File(hostsFilename);
            if(hostsFile.canRead()) {
                break;
            }
        }

        // If hosts file had been found search for a sign of adblock app
        if(hostsFile != null && hostsFile.canRead()) {
            BufferedReader in = null;
            try {
                in = new BufferedReader(new FileReader(hostsFile));
                String line;
                while( (line = in.readLine()) != null) {
                    // Blank lines and lines starting with '#' are skipped. Any other line that
                    // holds a pattern as a substring, anywhere in the line, counts as a match.
                    if( line.length() > 0     // If line is not blank
                            && line.charAt(0)!='#' ) {   // And line doesn't start with #

                        // check against known adblock hosts
                        for(String pattern: HOSTS_FILE_PATTERNS) {
                            if( line.contains(pattern) ) {
                                res = true;
                                // This break only leaves the pattern loop, so the rest of the file
                                // is still read. The result stays true once set.
                                break;
                            }
                        }
                    }
                }

            } catch (Exception e) {
                // Just return the default value
            } finally {
                try {
                    if(in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    // do nothing
                }
            }
        }

        return res;
    }

    /**
     * Builds the string that represents the user agent for the device.
     */
    public static void getUserAgent() {
        try {
            // If setAppContext has not filled displayMetrics or packageManager, this block throws
            // and the size and app name keep their earlier values.
            device_width_px = displayMetrics.widthPixels;
            device_height_px = displayMetrics.heightPixels;

            appInfo = packageManager.getApplicationInfo(appContext.getPackageName(), 0);
            // The label is a CharSequence, so this cast assumes the label is a String.
            app_name = (String) ((appInfo != null) ? packageManager.getApplicationLabel(appInfo) : "(unknown)");

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            // The version is appended straight after the name with no separator. Example: name
            // "App" and version "1.2" give "App1.2 (".
            StringBuffer sBuffer = new StringBuffer(app_name);
            sBuffer.append(packageInfo.versionName);
            sBuffer.append(" (");
            sBuffer.append(Build.MANUFACTURER);
            sBuffer.append("; ");
            sBuffer.append(Build.MODEL);
            sBuffer.append("; ");
            // Height comes before width. Example: a 1080x1920 portrait screen gives "1920x1080".
            // getResolution uses the opposite order.
            sBuffer.append(String.valueOf(device_height_px) + "x"+String.valueOf(device_width_px));
            sBuffer.append("; ");
            sBuffer.append("Android");
            sBuffer.append("; ");
            sBuffer.append(Build.VERSION.RELEASE);
            sBuffer.append(") PALSDKA");

            userAgent = sBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Checks if the network is available.
     *
     * @return true if it is available, false otherwise
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or a network that is not connected, both count as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }



    /**
     * Gets the string that represents the device info for the device.
     *
     * @return the device info string
     */
    public static String getDeviceInfo() {
        // This is rebuilt on every call, so it always reflects the current ad info and app key.
        // Resolution here is height x width, as in the user agent.
        deviceInfo = "app_name=" + app_name + ";"
                + "app_version=" + packageInfo.versionName +";"
                + "app_bundle_id=" + packageInfo.packageName+";"
                + "product_identifier="+"appsaholic_aphone"+";"
                + "device_manufacturer="+Build.MANUFACTURER+";"
                + "device_model="+Build.MODEL+";"
                + "device_resolution="+displayMetrics.heightPixels+"x"+displayMetrics.widthPixels+";"
                + "os_name=" + "Android"+";"
                + "os_version="+ Build.VERSION.RELEASE+";"
                + "android_advertising_id=" + (PerkManager.getAdInfo()).getId()+";"
                + "appsaholic_sdk_version=" + "4.0"+";"
                + "api_key=" + PerkManager.getAppKey()+";"
                + "tracking_enabled=" + (PerkManager.getAdInfo()).isLimitAdTrackingEnabled();
        return deviceInfo;
    }


    /**
     * Store an integer preference for the given key.
     *
     * @param prefkey the key for the preference
     * @param value the integer value
     */
    public static void setIntPref(String prefkey, int value){
        // commit() writes synchronously, so the value is on disk before this returns.
        prefseditor.putInt(prefkey, value).commit();
    }

    /**
     * Store a String preference for the given key.
     *
     * @param prefkey the key for the preference
     * @param value the String value
     */
    public static void setStringPref(String prefkey, String value){
        prefseditor.putString(prefkey, value).commit();
    }

    /**
     * Store a boolean preference for the given key.
     *
     * @param prefkey the key for the preference
     * @param value the boolean value
     */
    public static void setBooleanPref(String prefkey, boolean value){
        prefseditor.putBoolean(prefkey, value).commit();
    }

    /**
     * Get the integer preference for the given key.
     *
     * @param prefkey the key for the preference
     * @return the integer value
     */
    public static int getIntPref(String prefkey){
        // Keys that were never stored read as 0, "" or false. These cannot be told apart from
        // stored values that equal the default.
        return prefs.getInt(prefkey,0);
    }


    /**
     * Get the String preference for the given key.
     *
     * @param prefkey the key for the preference
     * @return the String value
     */
    public static String getStringPref(String prefkey){
        return prefs.getString(prefkey,"");
    }


    /**
     * Get the boolean preference for the given key.
     *
     * @param prefkey the key for the preference
     * @return the boolean value
     */
    public static boolean getBooleanPref(String prefkey){
        return prefs.getBoolean(prefkey,false);
    }

    /**
     * Get the GMT time 30 days from now.
     *
     * @return the GMT time
     */
    public static String getGMT() {
        Calendar c = Calendar.getInstance();
        // The time is moved 30 days ahead first, then shifted from local time to GMT.
        c.add(Calendar.DATE, 30);
        TimeZone timeZone = c.getTimeZone();
        int offset = timeZone.getRawOffset();
        // The DST test uses the target date, so a DST change within the next 30 days is
        // allowed for.
        if (timeZone.inDaylightTime(c.getTime())) {
            offset = offset + timeZone.getDSTSavings();
        }
        int offsetHrs = offset / 1000 / 60 / 60;
        // Example: an offset of +5:30 is 19,800,000 ms, which gives 5 hours and 30 minutes. A
        // negative offset gives negative parts, which are added back below.
        int offsetMins = offset / 1000 / 60 % 60;

        c.add(Calendar.HOUR_OF_DAY, (-offsetHrs));
        c.add(Calendar.MINUTE, (-offsetMins));
        // The format has a two-digit year and no time zone. The caller adds " GMT".
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy HH:mm:ss");
        return sdf.format(c.getTime());
    }


    /**
     * Display the learn more screen.
     *
     * @param context the caller context
     */
    public static void showAlertInfo(Context context){
        Intent intent = new Intent(context,LearnMoreActivity.class);
        context.startActivity(intent);
    }

    /**
     * Decodes a string that was encoded using Base64.
     *
     * @param input the string
     * @return the decoded component
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        // If the bytes are not a valid image, decodeByteArray returns null and resizedBitmap will
        // throw.
        return resizedBitmap(BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length));
    }

    /**
     * Resize a bitmap according to the scaling density.
     *
     * @param inBitMap the input bitmap
     * @return the resized bitmap
     */
    public static Bitmap resizedBitmap(Bitmap inBitMap) {
        int width = inBitMap.getWidth();
        int height = inBitMap.getHeight();
        float scaleWidth = displayMetrics.scaledDensity;
        float scaleHeight = displayMetrics.scaledDensity;
        Matrix matrix = new Matrix();
        // The scale factor is half the scaled density. Example: a scaledDensity of 3.0 scales a
        // 100x100 bitmap to 150x150, and 2.0 leaves it unchanged.
        matrix.postScale((scaleWidth / 2), (scaleHeight / 2));

        return Bitmap.createBitmap(inBitMap, 0, 0, width, height, matrix,
                true);
    }

    /**
     * Get a cookie from a site.
     *
     * @param siteName the site name
     * @param CookieName the cookie name
     * @return the cookie data
     */
    public static String getCookie(String siteName,String CookieName){
        String CookieValue = null;
        CookieManager cookieManager =  CookieManager.getInstance();
        String cookies = cookieManager.getCookie(siteName);
        if(cookies == null){
            // No cookies for the site gives "". Cookies present but with no match gives null.
            return "";
        }
        String[] cookiePairs=cookies.split(";");
        if(cookiePairs.length>0){
            for (String cookie : cookiePairs){
                // The name must match whole, so looking up "id" does not match "user_id"; the
                // value is everything after the first '=', so a value may contain '='.
                if(cookie.trim().startsWith(CookieName + "=")){
                    String[] nameAndValue=cookie.split("=", 2);
                    // The value keeps any space that follows the '=' in the cookie string.
                    if(nameAndValue.length>1){
                        if(nameAndValue[1] != null){
                            CookieValue=nameAndValue[1];
                        }
                    }
                }
            }

        }
        return CookieValue;
    }

    /**
     * Sets the appropriate web cookie for the API.
     *
     * @param url the cookie URL
     */
    public static void setWebCookie(String url){
        // Nothing is set unless a stored access token exists.
        if(getStringPref("access_token").length()>0){
            Utils.setCookie(url, "token", getStringPref("access_token"));
        }
    }

    /**
     * Sets the appropriate session cookies for the API.
     *
     * @param url the cookie URL
     */
    public static void setWebCookies(String url){
        if(getStringPref("access_token").length()>0){
            Utils.setCookie(url, "token", getStringPref("access_token"));
            Utils.setCookie(url, "id",getStringPref("user_id"));
        }
    }


    /**
     * Sets a cookie in the web session
     *
     * @param url the cookie URL
     * @param cookieName the cookie name
     * @param cookieValue the cookie value
     */
    public static void setCookie(String url, String cookieName, String cookieValue) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // The cookie lasts 30 days from now. The expiry date is wrapped in single quotes.
        cookieManager.setCookie(url, cookieName + "=" + cookieValue +";"+" expires="+"'"+getGMT()+" GMT'");
    }

    /**
     * Get the pixels value present for a specified float value
     *
     * @param   dip value to be convert
     * @return      int : convert dip to pixels
     */
    public static int getScaledPixels(float dip) {
        final float scale = displayMetrics.density;
        // Casting to int rounds down. Example: 10.5 dip at a density of 1.5 gives 15 px.
        return (int) (dip * scale);
    }

    /**
     * Begins executing ads from the main portal video waterfall configuration.
     *
     * @param context caller context to be used for intents
     */
    public static void loadAdFromMainPortal(Activity context) {
        loadAds(context, PerkManager.getVideoWaterfallConfig());
    }

    /**
     * Only the first provider whose partner is "FAN" or "COM" is started, then the method returns.
     * Unknown partners are skipped without notice, though each one still overwrites the ad source.
     * An empty waterfall does nothing.
     */
    public static void loadAds(Context context, ArrayList<Provider> waterfall) {
        ClaimEvent event = PerkSDKEventManager.getEmptyClaimEvent(context);
        CommonViews.setNotificationContext(context);
        for (Provider provider : waterfall) {
            event.setAdSource(provider.partner);
            switch (provider.partner) {
                case "FAN": {
                    FacebookAdNetworkActivity.setPlacementId(provider.tag);
                    FacebookAdNetworkActivity.setAdOptions(false, true, false);
                    FacebookAdNetworkActivity.setEvents(event, null);
                    Intent intent = new Intent(Utils.getAppContext(), FacebookAdNetworkActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The activity is started from the application context, so
                    // FLAG_ACTIVITY_NEW_TASK is required. The COM branch starts from the caller's
                    // context instead.
                    Utils.getAppContext().startActivity(intent);
                    PerkManager.notifyApp("Leaving application");
                    return;
                }
                case "COM": {
                    AdActivity.setAdOptions(false, true, false);
                    AdActivity.setEvents(event, null);
                    Intent intent = new Intent(Utils.getAppContext(), AdActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    PerkManager.notifyApp("Leaving application");
                    return;
                }
            }
        }
    }

    /**
     * Begins executing a survey event.
     *
     * @param event the TrackEvent that caused the survey
     */
    public static void loadSurvey(TrackEvent event) {
        if (event.getSurveyWaterfall() != null && event.getSurveyWaterfall().size() > 0) {
            // The survey entries are appended to a shared static list, so entries from earlier
            // calls remain unless that list is cleared elsewhere.
            PerkSDKWebView.survey_waterfall.addAll(event.getSurveyWaterfall());
        }
        // PerkSDKWebView reads its event and id from static fields, so these must be set before
        // the activity starts.
        event.setAdSource("DPN");
        PerkSDKWebView.eventId = event.getId();
        PerkSDKWebView.mTrackEvent = event;
        Intent intent = new Intent(appContext, PerkSDKWebView.class);
        intent.putExtra("page", "survey");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
        PerkManager.notifyApp("Leaving application");
        PerkManager.notifyApp("loadDataPoints");
    }

    /**
     * Stores the event id as the current event information and executes ads
     * from the passed waterfall.
     *
     * @param context  caller context to be used for intents
     * @param event    claim event the ads are shown for
     * @param waterfall list of ad network providers to use in data return ad execution
     */
    public static void loadAdFromUnClaim(Context context, ClaimEvent event, ArrayList<Provider> waterfall) {
        // This records the event id before loadAds runs, so later calls see this event as the
        // current one.
        PerkManager.setEventInformation(0, "", 0, event.getId());
        loadAds(context, event, waterfall);
    }

    /**
     * Executes a claim event for the current event id. Once the claim succeeds,
     * ads are executed if the event supports them, otherwise the event is ended.
     *
     * @param context caller context to be used for intents
     */
    public static void onClaim(final Context context) {
        // The listener and success action must both be attached before claim() is called, or early
        // callbacks would have nothing to run.
        final ClaimEvent event = PerkSDKEventManager.getClaimEvent(context, PerkManager.getEventId());
        event.setOnEventCompleteListener(new PerkSDKEvent.OnEventCompleteListener() {
            @Override
            public void onEndAPISuccess(End end) {

            }

            @Override
            public void onEndAPINotModified() {

            }

            @Override
            public void onEndAPIFailure(String message) {

                CommonViews.showPerkUnavailableMessage(context);
            }

            @Override
            public void onAdAPINotModified() {

            }

            @Override
            public void onAdAPIFailure(String message) {

            }

            @Override
            public void onAdAPISuccess(Ad ad) {
                CommonViews.showReturnNotification();
            }
        });
        event.setSuccessAction(new Runnable() {
            @Override
            public void run() {
                // An event that supports ads goes on to its own waterfall. Any other event is
                // ended without showing an ad.
                if (event.isAdSupported()) {
                    loadAds(context, event, event.getWaterfall());
                } else
                    event.end();
            }
        });
        event.claim();
    }

    public static void loadAds(Context context, ClaimEvent event , ArrayList<Provider> waterfall) {
        // An empty waterfall shows the failure alert. The loop that follows then does nothing.
        if (waterfall.size() <= 0) {
            CommonViews.showAlertFail(context);
        }
        CommonViews.setNotificationContext(context);
        for (Provider provider : waterfall) {
            event.setAdSource(provider.partner);
            switch (provider.partner) {
                case "FAN": {
                    // The three option flags differ between the loaders. Here they are false,
                    // false, false, the main-portal loader uses false, true, false, and
                    // loadOnlyAds uses true, false, false.
                    FacebookAdNetworkActivity.setAdOptions(false, false, false);
                    FacebookAdNetworkActivity.setEvents(event, null);
                    FacebookAdNetworkActivity.setPlacementId(provider.tag);
                    Intent intent = new Intent(Utils.getAppContext(), FacebookAdNetworkActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    return;
                }
                case "COM": {
                    AdActivity.setAdOptions(false, false, false);
                    AdActivity.setEvents(event, null);
                    Intent intent = new Intent(Utils.getAppContext(), AdActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    return;
                }
                // An unknown partner is reported and the loop moves on to the next provider. Only
                // a recognised one stops the loop.
                default: {
                    PerkManager.notifyApp(String.format("Unrecognized ad source: partner = %s, tag = %s", provider.partner, provider.tag));
                }
            }
        }
    }

    /**
     * Gets the height value for the given percentage.
     *
     * @param screenShare amount to scale the height
     * @return scaled height value
     */
    public static float getHeightForView(float screenShare){
        // The input is a fraction of the screen height recorded by getUserAgent. Example: 0.5 on a
        // 1920 px screen gives 960.
        return device_height_px * screenShare;
    }

    /**
     * Gets the width value for the given percentage.
     *
     * @param screenShare amount to scale the width
     * @return scaled width value
     */
    public static float getWidthForView(float screenShare){
        return device_width_px * screenShare;
    }

    /**
     * The TrackEvent goes in the second events slot, and the first is left null. This is the
     * reverse of the ClaimEvent loaders.
     */
    public static void loadOnlyAds(Context context, TrackEvent event, ArrayList<Provider> waterfall) {
        if (waterfall.size() <= 0) {
            CommonViews.showAlertFail(context);
        }
        for (Provider provider : waterfall) {
            event.setAdSource(provider.partner);
            switch (provider.partner) {
                case "FAN": {
                    FacebookAdNetworkActivity.setAdOptions(true, false, false);
                    FacebookAdNetworkActivity.setEvents(null, event);
                    FacebookAdNetworkActivity.setPlacementId(provider.tag);
                    Intent intent = new Intent(Utils.getAppContext(), FacebookAdNetworkActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    return;
                }
                case "COM": {
                    AdActivity.setAdOptions(true, false, false);
                    AdActivity.setEvents(null, event);
                    Intent intent = new Intent(Utils.getAppContext(), AdActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    return;
                }
                default: {
                    PerkManager.notifyApp(String.format("Unrecognized ad source: partner = %s, tag = %s", provider.partner, provider.tag));
                }
            }
        }
    }

}
