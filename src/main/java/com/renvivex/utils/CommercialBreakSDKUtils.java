/*
 * Keeps the SDK's shared static state and handles its calls to the ad server. initSDK stores the
 * app key, then requests the init settings and the placement's waterfall; each waterfall entry
 * marked for caching makes the matching ad network class request an ad in advance. The
 * availability check and the cached check fetch the same waterfall again, walk it in order and
 * report one boolean to their registered callback. Both checks write the static bAdSDKCount flag,
 * and every server reply arrives through MyCallback.onFinished. mContext must be set before
 * initSDK and before the key and device-info helpers, because they read it directly.
 */
package com.renvivex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.renvivex.activities.CommercialBreakSDKActivity;
import com.renvivex.adsdks.adcolony.PerkAdColonyAd;
import com.renvivex.adsdks.aerserv.PerkAerservAd;
import com.renvivex.adsdks.fan.PerkFANAd;
import com.renvivex.adsdks.ima.PerkIMAAd;
import com.renvivex.adsdks.liverail.PerkLiverailAd;
import com.renvivex.adsdks.rhythm.PerkRhythmAd;
import com.renvivex.adsdks.spotx.PerkSpotXAd;
import com.renvivex.adsdks.tremor.PerkTremorAd;
import com.renvivex.adsdks.yume.PerkYumeAd;
import com.renvivex.callbacks.Interfaces;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so one configuration, one key and one set of callbacks serve the whole
 * process.
 */
public class CommercialBreakSDKUtils {

    
    /**
     * The Activity used for package, display, preference and content-resolver lookups. While it is
     * null, setDeviceInfo returns at once, so getDeviceInfo keeps returning an empty string and
     * tries again on its next call.
     */
    public static Activity mContext;
    /**
     * Set to true only by checkForAdBlock and never cleared in this class, so one match lasts for
     * the rest of the process.
     */
    public static boolean m_bIsAdblockerEnabled = false;
    public static int m_nRequestTimeout = 0;
    public static boolean m_bIsRequestTimeoutSet = false;
    /**
     * Controls cbsLog; while it is false, every log line in this class, including server error
     * messages, is dropped.
     */
    public static boolean m_bIsDebugEnabled = false;

    /**
     * The last answer from isCommercialBreakAvailable or isCommercialBreakAdCached. Both checks
     * share it, and each one resets it both when the request goes out and when the reply arrives.
     */
    static boolean bAdSDKCount = false;

    /**
     * It is read only while the class initialises the static URL fields below, so changing it at
     * runtime does not change the URLs that were already built.
     */
    private static boolean kProd = true;

    public static String kAPIDomain = kProd ? "https://api.adnetwork.example/v1" : "https://api-dev.adnetwork.example/v1";
    /**
     * Requests add ".json" to this base for the waterfall, or "/init.json" for the init settings.
     */
    public static String kWaterfall_API_URL = kAPIDomain + "/waterfalls";
    public static String kInHouseAd_API_URL = kAPIDomain + "/waterfalls/ads.json";
    /**
     * Added as the last field of the device info string.
     */
    public static String commercial_break_sdk_version = "1.3.3";
    /**
     * Sent as the placement query parameter on every waterfall request. After changing it, call
     * updatePlacement so that ads for the new placement are preloaded.
     */
    public static String m_placement_id = "default";

    /**
     * The listeners called from the reply handlers. Each one used here is checked for null first,
     * so leaving a listener unset only drops that notification.
     */
    public static Interfaces.CommercialBreakSDKVideoCallback m_callbackVideo;
    public static Interfaces.CommercialBreakSDKInitCallback m_callbackInit;
    public static Interfaces.CommercialBreakSDKAvailableCallback m_callbackAvailable;
    public static Interfaces.CommercialBreakSDKAdCachedCallback m_callbackAdCached;
    public static Interfaces.CommercialBreakSDKAdBlockCallback m_callbackAdBlock;
    public static Interfaces.CommercialBreakSDKAdEventsCallback m_callbackAdEvents;

    /**
     * The cached result of setDeviceInfo. An empty value means it has not been built yet, or that
     * it was built while mContext was null.
     */
    private static String m_sDeviceInfo = "";

    /**
     * The in-memory copy of the app key. getAPIKey fills it from SharedPreferences when it is
     * empty.
     */
    private static String strAPIKey = "";

    /**
     * Builds the string on first use and then returns the cached copy. The result looks like
     * "app_name=…;app_version=…;…;sdk_version=1.3.3".
     */
    static String getDeviceInfo(){
        if(m_sDeviceInfo.equals("")){
            setDeviceInfo();
        }
        return m_sDeviceInfo;
    }

    /**
     * Builds the string as key=value pairs joined by semicolons, in a fixed order. Each value is
     * read in its own try block, so a failed lookup leaves only that value empty and the remaining
     * pairs are still added. The final sdk_version pair has no trailing semicolon.
     */
    private static void setDeviceInfo(){

        try{
            if(CommercialBreakSDKUtils.mContext == null){
                return;
            }

            // app name
            // app version
            // app bundle id
            // device manufacturer
            // device model name
            // device resolution
            // os name
            // os version
            // sdk platform
            // adid
            // androidid
            // sdk version

            PackageInfo pInfo = null;
            // Stays empty if the package lookup fails. It becomes "???" if the package is found
            // but its ApplicationInfo is not.
            String app_name = "";
            try{
                PackageManager packageManager = CommercialBreakSDKUtils.mContext.getPackageManager();
                pInfo = packageManager.getPackageInfo(CommercialBreakSDKUtils.mContext.getPackageName(), 0);
                ApplicationInfo applicationInfo = null;
                try{
                    applicationInfo = packageManager.getApplicationInfo(pInfo.packageName,0);
                }catch(Exception e){}
                app_name = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "???");
            }catch(Exception e){}
            // This uses plain assignment rather than appending, so the string always starts over
            // from the first pair.
            CommercialBreakSDKUtils.m_sDeviceInfo = "app_name="+app_name+";";

            DisplayMetrics display = null;
            try{
                display = CommercialBreakSDKUtils.mContext.getResources().getDisplayMetrics();
            }catch(Exception e){}

            String app_version = "";
            try{
                // If the package lookup above failed, pInfo is null. The exception is caught here
                // and the version is left empty; the bundle id below behaves the same way.
                app_version = pInfo.versionName;
            }catch(Exception e){}
            CommercialBreakSDKUtils.m_sDeviceInfo += "app_version="+app_version+";";

            String app_bundle_id = "";
            try{
                app_bundle_id = pInfo.packageName;
            }catch(Exception e){}
            CommercialBreakSDKUtils.m_sDeviceInfo += "app_bundle_id="+app_bundle_id+";";

            String device_manufacturer = "";
            try{
                device_manufacturer = Build.MANUFACTURER;
            }catch(Exception e){}
            CommercialBreakSDKUtils.m_sDeviceInfo += "device_manufacturer="+device_manufacturer+";";

            String device_model = "";
            try{
                device_model = Build.MODEL;
            }catch(Exception e){}
            CommercialBreakSDKUtils.m_sDeviceInfo += "device_model="+device_model+";";

            String device_resolution = "";
            try{
                // Height comes first. For example, a portrait screen 1080 pixels wide and 1920
                // pixels high gives "1920x1080". The value is empty if the display metrics could
                // not be read.
                device_resolution = String.valueOf(display.heightPixels)+"x"+String.valueOf(display.widthPixels);
            }catch(Exception e){}
            CommercialBreakSDKUtils.m_sDeviceInfo += "device_resolution="+device_resolution+";";

            try{
                CommercialBreakSDKUtils.m_sDeviceInfo += "os_name="+"Android"+";";
            }catch(Exception e){}

            String os_version = "";
            try{
                os_version = Build.VERSION.RELEASE;
            }catch(Exception e){}
            CommercialBreakSDKUtils.m_sDeviceInfo += "os_version="+os_version+";";

            try{
                CommercialBreakSDKUtils.m_sDeviceInfo += "sdk_platform="+"corona"+";";
            }catch(Exception e){}

            String android_advertising_id = "";
            try{
                // AdvertisingIdClient throws when it is called on the main thread or when Play
                // services is not reachable. In either case this field stays empty and the
                // remaining fields are still added.
                android_advertising_id = CommercialBreakSDKUtils.getAdvertisingID();
            }catch(Exception e){}
            CommercialBreakSDKUtils.m_sDeviceInfo += "android_advertising_id="+android_advertising_id+";";
            String deviceId = "";
            try{
                // The per-device ANDROID_ID from Settings.Secure, read through the Activity's
                // ContentResolver.
                deviceId = android.provider.Settings.Secure.getString(CommercialBreakSDKUtils.mContext.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
            }catch(Exception e){}

            try{
                CommercialBreakSDKUtils.m_sDeviceInfo+="android_id="+deviceId+";";
            }catch(Exception e){}

            try{
                CommercialBreakSDKUtils.m_sDeviceInfo+="sdk_version="+commercial_break_sdk_version;
            }catch(Exception e){}

        }catch (Exception e) {}
    }
    /**
     * Returns the Play services advertising ID. A failed lookup is printed and leaves adInfo null,
     * so the getId call then throws. Callers must catch that exception, as setDeviceInfo does.
     */
    static String getAdvertisingID() {
        AdvertisingIdClient.Info adInfo = null;
        try{
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(CommercialBreakSDKUtils.mContext);
        }catch(Exception e){
            e.printStackTrace();
        }
        return adInfo.getId();
    }

    /**
     * Logs the "message" field of a JSON error body. The message is only visible while debug
     * logging is on. A body that is not JSON, or that has no "message" field, throws a
     * JSONException, which is printed and otherwise ignored.
     */
    public static void checkForCommonError(String responseString){
        try{
            JSONObject jObject = new JSONObject(responseString);
            String message = jObject.getString("message");
            if(message != null && message.length() > 0){
                cbsLog(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the waterfall and reports true as soon as one entry can play now. That is an entry
     * not marked for caching, an entry with an unrecognised name, or a cached entry whose network
     * class reports an ad ready. For example, with [cached entry with no ad ready, entry with no
     * "cache" key], the first entry is passed over and the second gives true. A non-200 reply, a
     * parsing error or an empty list gives false.
     */
    public static void isCommercialBreakAvailable(){
        // Cleared before the request starts, so code that reads the flag while the request is
        // running sees false.
        CommercialBreakSDKUtils.bAdSDKCount = false;
        MyAsyncHttpClient client = new MyAsyncHttpClient();
        CommercialBreakSDKUtils.cbsLog("Placement -> "+m_placement_id);
        client.get(CommercialBreakSDKUtils.kWaterfall_API_URL + ".json","placement="+m_placement_id, new MyCallback() {

            @Override
            public void onStart() {
                // DO nothing
            }

            @Override
            public void onFinished(WebServiceResponse result) {
                // Cleared again here, so another check's answer does not leak into this one.
                CommercialBreakSDKUtils.bAdSDKCount = false;
                try{
                    if(result.responseStatusCode == HttpURLConnection.HTTP_OK){

                        JSONObject jObject = new JSONObject(result.responseString);
                        jObject = jObject.getJSONObject("data");
                        jObject = jObject.getJSONObject("waterfall");
                        JSONArray jArray = jObject.getJSONArray("sdks");
                        if(jArray.length() > 0){
                            for (int i = 0; i < jArray.length(); i++)
                            {
                                jObject = (JSONObject) jArray.get(i);


                                String name	= String.valueOf(jObject.get("name"));
                                Boolean bCached = false;
                                if(jObject.has("cache")){
                                    // The value is parsed through its string form, so JSON true or
                                    // "true" in any letter case counts as cached. Anything else,
                                    // including 1, does not.
                                    bCached = Boolean.valueOf(String.valueOf(jObject.get("cache")));
                                }

                                // An entry that is not marked for caching counts as available at
                                // once, without asking its network class.
                                if(!bCached){
                                    CommercialBreakSDKUtils.bAdSDKCount = true;
                                    break;
                                }

                                if(name.equalsIgnoreCase("aerserv")){

                                    if(PerkAerservAd.isAdAvailable()){
                                        CommercialBreakSDKUtils.bAdSDKCount = true;
                                        break;
                                    }
                                }else if(name.equalsIgnoreCase("ima")){

                                    if(PerkIMAAd.isAdAvailable()){
                                        CommercialBreakSDKUtils.bAdSDKCount = true;
                                        break;
                                    }
                                }else if(name.equalsIgnoreCase("tremor")){

                                    if(PerkTremorAd.isAdAvailable()){
                                        CommercialBreakSDKUtils.bAdSDKCount = true;
                                        break;
                                    }
                                }else if(name.equalsIgnoreCase("rhythm")){

                                    if(PerkRhythmAd.isAdAvailable()){
                                        CommercialBreakSDKUtils.bAdSDKCount = true;
                                        break;
                                    }
                                }else if(name.equalsIgnoreCase("adcolony")){

                                    // sharedManager() is called before this network's class is
                                    // used, here and before requestAd in callAPIForWaterfall. Keep
                                    // that order when adding new calls to this network.
                                    PerkAdColonyAd.sharedManager();
                                    if(PerkAdColonyAd.isAdAvailable()){
                                        CommercialBreakSDKUtils.bAdSDKCount = true;
                                        break;
                                    }
                                }else if(name.equalsIgnoreCase("fan")){

                                    if(PerkFANAd.isAdAvailable()){
                                        CommercialBreakSDKUtils.bAdSDKCount = true;
                                        break;
                                    }
                                }else if(name.equalsIgnoreCase("yume")){

                                    if(PerkYumeAd.isAdAvailable()){
                                        CommercialBreakSDKUtils.bAdSDKCount = true;
                                        break;
                                    }
                                }else if(name.equalsIgnoreCase("liverail")){

                                    if(PerkLiverailAd.isAdAvailable()){
                                        CommercialBreakSDKUtils.bAdSDKCount = true;
                                        break;
                                    }
                                }else if(name.equalsIgnoreCase("spotx")){

                                    if(PerkSpotXAd.isAdAvailable()){
                                        CommercialBreakSDKUtils.bAdSDKCount = true;
                                        break;
                                    }
                                }else{
                                    // An unrecognised cached name also counts as available.
                                    CommercialBreakSDKUtils.bAdSDKCount = true;
                                    break;
                                }
                            }
                        }

                    }else{
                        // A non-200 reply logs the server's message, and the flag stays false.
                        CommercialBreakSDKUtils.checkForCommonError(result.responseString);
                    }
                }catch(Exception e){}

                // This runs once for each reply, including after a parsing error. The flag is
                // false unless an entry matched, because the walk stops as soon as it sets true.
                if(CommercialBreakSDKUtils.m_callbackAvailable != null){
                    CommercialBreakSDKUtils.m_callbackAvailable.onCommercialBreakSDKIsAvailable(CommercialBreakSDKUtils.bAdSDKCount);
                }
            }
        });
    }

    /**
     * Reports true only when the first cached entry that passes the check has a recognised name
     * and its network class reports an ad ready. Entries that are not marked for caching are
     * skipped. A cached entry with an unrecognised name ends the walk with false. For example,
     * [unrecognised cached entry, recognised cached entry with an ad ready] gives false.
     */
    public static void isCommercialBreakAdCached(){
        CommercialBreakSDKUtils.bAdSDKCount = false;
        MyAsyncHttpClient client = new MyAsyncHttpClient();
        CommercialBreakSDKUtils.cbsLog("Placement -> "+m_placement_id);
        client.get(CommercialBreakSDKUtils.kWaterfall_API_URL + ".json","placement="+m_placement_id, new MyCallback() {

            @Override
            public void onStart() {
                // DO nothing
            }

            @Override
            public void onFinished(WebServiceResponse result) {
                // Cleared again here, so another check's answer does not leak into this one.
                CommercialBreakSDKUtils.bAdSDKCount = false;
                try{
                    if(result.responseStatusCode == HttpURLConnection.HTTP_OK){

                        JSONObject jObject = new JSONObject(result.responseString);
                        jObject = jObject.getJSONObject("data");
                        jObject = jObject.getJSONObject("waterfall");
                        JSONArray jArray = jObject.getJSONArray("sdks");
                        if(jArray.length() > 0){
                            for (int i = 0; i < jArray.length(); i++)
                            {
                                jObject = (JSONObject) jArray.get(i);

                                String name	= String.valueOf(jObject.get("name"));
                                Boolean bCached = false;
                                if(jObject.has("cache")){
                                    bCached = Boolean.valueOf(String.valueOf(jObject.get("cache")));
                                }

                                if(bCached){
                                    if(name.equalsIgnoreCase("aerserv")){

                                        if(PerkAerservAd.isAdAvailable()){
                                            CommercialBreakSDKUtils.bAdSDKCount = true;
                                            break;
                                        }
                                    }else if(name.equalsIgnoreCase("ima")){

                                        if(PerkIMAAd.isAdAvailable()){
                                            CommercialBreakSDKUtils.bAdSDKCount = true;
                                            break;
                                        }
                                    }else if(name.equalsIgnoreCase("tremor")){

                                        if(PerkTremorAd.isAdAvailable()){
                                            CommercialBreakSDKUtils.bAdSDKCount = true;
                                            break;
                                        }
                                    }else if(name.equalsIgnoreCase("rhythm")){

                                        if(PerkRhythmAd.isAdAvailable()){
                                            CommercialBreakSDKUtils.bAdSDKCount = true;
                                            break;
                                        }
                                    }else if(name.equalsIgnoreCase("adcolony")){

                                        PerkAdColonyAd.sharedManager();
                                        if(PerkAdColonyAd.isAdAvailable()){
                                            CommercialBreakSDKUtils.bAdSDKCount = true;
                                            break;
                                        }
                                    }else if(name.equalsIgnoreCase("fan")){

                                        if(PerkFANAd.isAdAvailable()){
                                            CommercialBreakSDKUtils.bAdSDKCount = true;
                                            break;
                                        }
                                    }else if(name.equalsIgnoreCase("yume")){

                                        if(PerkYumeAd.isAdAvailable()){
                                            CommercialBreakSDKUtils.bAdSDKCount = true;
                                            break;
                                        }
                                    }else if(name.equalsIgnoreCase("liverail")){

                                        if(PerkLiverailAd.isAdAvailable()){
                                            CommercialBreakSDKUtils.bAdSDKCount = true;
                                            break;
                                        }
                                    }else if(name.equalsIgnoreCase("spotx")){

                                        if(PerkSpotXAd.isAdAvailable()){
                                            CommercialBreakSDKUtils.bAdSDKCount = true;
                                            break;
                                        }
                                    }else{
                                        // This ends the walk with the flag still false, even if a
                                        // later entry has an ad cached.
                                        break;
                                    }
                                }
                            }
                        }

                    }else{
                        CommercialBreakSDKUtils.checkForCommonError(result.responseString);
                    }
                }catch(Exception e){}

                // Fires once for each reply, including after a non-200 status or a parsing error;
                // in those cases it reports false.
                if(CommercialBreakSDKUtils.m_callbackAdCached != null){
                    CommercialBreakSDKUtils.m_callbackAdCached.onCommercialBreakSDKIsAdCached(CommercialBreakSDKUtils.bAdSDKCount);
                }
            }
        });
    }

    /**
     * Stores the key, then sends the init request and the waterfall request one after the other.
     * Neither request waits for the other's result, so the init callback and the start of ad
     * preloading can happen in either order.
     */
    public static void initSDK(String strKey) {
        setAPIKey(mContext, strKey);
        callAPIForInitSDK();
        callAPIForWaterfall();
    }

    /**
     * Requests the waterfall again for the current m_placement_id. It does nothing until a key has
     * been stored, either in memory or in preferences.
     */
    public static void updatePlacement() {
        String strKey = getAPIKey(mContext);
        if (strKey == null || strKey.isEmpty()) return;
        callAPIForWaterfall();
    }

    /**
     * Reads data.init from a 200 reply and copies its fields into the default settings held as
     * static fields on CommercialBreakSDKActivity. It then fires the init callback and the "init"
     * event. A non-200 reply only logs the server message, so no init callback happens.
     */
    private static void callAPIForInitSDK(){

        MyAsyncHttpClient client = new MyAsyncHttpClient();

        client.get(kWaterfall_API_URL + "/init.json","", new MyCallback() {

            @Override
            public void onStart() {
                // DO nothing
            }

            @Override
            public void onFinished(WebServiceResponse result) {
                try{
                    if(result.responseStatusCode == HttpURLConnection.HTTP_OK){
                        JSONObject jObject = new JSONObject(result.responseString);
                        jObject = jObject.getJSONObject("data");
                        jObject = jObject.getJSONObject("init");

                        try{
                            // Defaults used when the server leaves a field out: no close button,
                            // countdown screen shown, and at most 5 ads.
                            boolean close_button = false;
                            if(jObject.has("close_cutton")){
                                close_button = jObject.getBoolean("close_cutton");
                            }
                            boolean show_countdown_screen = true;
                            if(jObject.has("show_countdown_screen")){
                                show_countdown_screen = jObject.getBoolean("show_countdown_screen");
                            }

                            int max_ads = 5;
                            if(jObject.has("max_ads")){
                                max_ads = jObject.getInt("max_ads");
                            }

                            // Nothing is assigned until all three fields have been read. If one
                            // field has the wrong type, for example a text value for max_ads, the
                            // exception skips all three assignments and the Activity keeps its
                            // earlier defaults.
                            CommercialBreakSDKActivity.m_nDefaultMaxAds = max_ads;
                            CommercialBreakSDKActivity.m_bIsCloseButtonDefault = close_button;
                            // Stored inverted: a server value of false for show_countdown_screen
                            // sets the disabled default to true.
                            CommercialBreakSDKActivity.m_bIsDisabledShowCountdownScreenDefault = !show_countdown_screen;
                        }catch(Exception ex){
                        }

                        // This still runs after a failure while reading the settings above, as
                        // long as the reply had status 200 and contained data.init.
                        if(CommercialBreakSDKUtils.m_callbackInit != null){
                            CommercialBreakSDKUtils.m_callbackInit.onCommercialBreakSDKInit();
                        }
                        // Sent with null parameters, so listeners must accept a null map.
                        CommercialBreakSDKUtils.trackEvent("init", null);
                    }else{
                        CommercialBreakSDKUtils.checkForCommonError(result.responseString);
                    }
                }catch(Exception e){}
            }
        });
    }

    /**
     * Fetches the placement's waterfall and preloads ads from it in two passes. The first pass
     * copies each entry into a map of strings, with "url" and "cache" defaulting to empty text.
     * The second pass calls requestAd on the matching network class for each entry whose cache
     * value is true.
     */
    private static void callAPIForWaterfall(){
        cbsLog("Utils callAPIForWaterfall");
        MyAsyncHttpClient client = new MyAsyncHttpClient();
        cbsLog("Placement -> "+m_placement_id);
        client.get(kWaterfall_API_URL + ".json","placement="+m_placement_id, new MyCallback() {

            @Override
            public void onStart() {
                // DO nothing
            }

            @Override
            public void onFinished(WebServiceResponse result) {
                try{
                    cbsLog("Utils callAPIForWaterfall onfinished");
                    cbsLog(result.responseString);
                    if(result.responseStatusCode == HttpURLConnection.HTTP_OK){
                        ArrayList<HashMap<String,String>> arrWaterfall = new ArrayList<HashMap<String, String>>();

                        cbsLog("Utils callAPIForWaterfall successs");
                        JSONObject jObject = new JSONObject(result.responseString);
                        jObject = jObject.getJSONObject("data");
                        jObject = jObject.getJSONObject("waterfall");
                        JSONArray jArray = jObject.getJSONArray("sdks");
                        // An entry without "name" or "identifier" makes get throw, which stops the
                        // whole parse. Because all parsing finishes before any ad is requested,
                        // one malformed entry means no ads are requested from this reply.
                        for (int i = 0; i < jArray.length(); i++)
                        {
                            jObject = (JSONObject) jArray.get(i);

                            String name	= String.valueOf(jObject.get("name"));
                            String identifier = String.valueOf(jObject.get("identifier"));
                            String url = "";
                            if(jObject.has("url")){
                                url = String.valueOf(jObject.get("url"));
                            }
                            String strCached = "";
                            if(jObject.has("cache")){
                                strCached = String.valueOf(jObject.get("cache"));
                            }
                            HashMap<String,String> prodHashMap = new HashMap<String,String>();
                            prodHashMap.put("name", name);
                            prodHashMap.put("identifier", identifier);
                            prodHashMap.put("url", url);
                            prodHashMap.put("cache", strCached);
                            arrWaterfall.add(prodHashMap);
                        }
                        cbsLog(arrWaterfall.toString());
                        if(arrWaterfall.size() > 0){

                            for (int i = 0; i < arrWaterfall.size(); i++)
                            {
                                HashMap<String,String> prodHashMap = arrWaterfall.get(i);
                                String name =  prodHashMap.get("name");
                                String identifier =  prodHashMap.get("identifier");
                                String url =  prodHashMap.get("url");
                                // An empty cache value gives false, so entries without a "cache"
                                // key are not preloaded.
                                boolean bCached = Boolean.valueOf(prodHashMap.get("cache"));

                                if(bCached){
                                    if(name.equalsIgnoreCase("aerserv")){

                                        PerkAerservAd.requestAd(identifier,url);
                                    }else if(name.equalsIgnoreCase("ima")){

                                        PerkIMAAd.requestAd(identifier,url);
                                    }else if(name.equalsIgnoreCase("tremor")){

                                        PerkTremorAd.requestAd(identifier,url);
                                    }else if(name.equalsIgnoreCase("rhythm")){

                                        PerkRhythmAd.requestAd(identifier,url);
                                    }else if(name.equalsIgnoreCase("adcolony")){

                                        PerkAdColonyAd.sharedManager();
                                        PerkAdColonyAd.requestAd(identifier,url);
                                    }else if(name.equalsIgnoreCase("fan")){

                                        PerkFANAd.requestAd(identifier,url);
                                    }else if(name.equalsIgnoreCase("yume")){

                                        // This path sets the flag to false before every requestAd
                                        // call on this network.
                                        PerkYumeAd.m_bIsFromStreamingMode = false;
                                        PerkYumeAd.requestAd(identifier,url);
                                    }else if(name.equalsIgnoreCase("liverail")){

                                        PerkLiverailAd.requestAd(identifier,url);
                                    }else if(name.equalsIgnoreCase("spotx")){

                                        // Names that are not recognised are ignored here; nothing
                                        // is requested for them.
                                        PerkSpotXAd.requestAd(identifier,url);
                                    }
                                }
                            }
                        }

                    }else{
                        cbsLog("Utils callAPIForWaterfall failed");
                        CommercialBreakSDKUtils.checkForCommonError(result.responseString);
                    }
                }catch(Exception e){
                    cbsLog("Utils callAPIForWaterfall exception");
                }
                cbsLog("Utils callAPIForWaterfall end");
            }
        });
    }

    /**
     * Forwards the event name and parameters, which may be null, to the events listener. Does
     * nothing while no listener is set.
     */
    public static void trackEvent(final String _eventName, final Map<String, Object> parameters)
    {
        if(m_callbackAdEvents != null){
            m_callbackAdEvents.onCommercialBreakSDKAdEvent(_eventName, parameters);
        }
    }

    /**
     * Writes to the "CBS" tag at warning level, and only while debug logging is on.
     */
    public static void cbsLog(String log){
        if(m_bIsDebugEnabled){
            Log.w("CBS",log);
        }
    }

    /**
     * Checked in this order; see checkForAdBlock for how far the search goes.
     */
    static String[] HOSTS_FILES = { "/etc/hosts", "/system/etc/hosts", "/data/data/hosts" };

    /**
     * Called after a network failed: sets m_bIsAdblockerEnabled when the first readable hosts
     * file has a line, not a comment, naming that network's domain.
     */
    public static void checkForAdBlock(Context context, String strDomain){
        // A match is a plain substring test on each non-comment line. For example, a domain
        // "ads.net" also matches a line listing "myads.net". A line that starts with spaces before
        // its '#' is not treated as a comment.
        for(String hostsFilename: HOSTS_FILES) {
            File hostsFile = new File(hostsFilename);
            if(!hostsFile.canRead()) {
                continue;
            }
            try (BufferedReader in = new BufferedReader(new FileReader(hostsFile))) {
                for(String line; (line = in.readLine()) != null; ) {
                    if(line.length() > 0 && line.charAt(0) != '#' && line.contains(strDomain)) {
                        m_bIsAdblockerEnabled = true;
                    }
                }
            } catch (IOException e) {}
            // Returns after the first readable file even if it had no match or a read error cut it
            // short. Later files are only read when every earlier file was unreadable.
            return;
        }
    }

    /**
     * The click-through URL with the app's API key in place of its {api_key} marker.
     */
    public static String replaceAPIKey(String url){
        // Replaces every occurrence of the marker. If no key is stored anywhere, the marker
        // becomes empty text.
        return url.replace("{api_key}", getAPIKey(mContext));
    }

    /**
     * Returns the in-memory key if there is one. Otherwise it loads the key from the private
     * "CommercialBreakSDK" preferences and keeps the loaded value in memory. An empty stored value
     * is read again on the next call. If context is null, the exception is swallowed and the
     * current in-memory value is returned.
     */
    static String getAPIKey(Context context){
        try{
            if(strAPIKey == null || strAPIKey.length() < 1){
                SharedPreferences settings = context.getSharedPreferences("CommercialBreakSDK", Context.MODE_PRIVATE);
                strAPIKey = settings.getString("CommercialBreakSDKKey", "");
                return strAPIKey;
            }else{
                return strAPIKey;
            }

        }catch(Exception e){}

        return strAPIKey;
    }
    /**
     * The in-memory key is always replaced, but preferences are written only for a non-empty key.
     * For example, setAPIKey(ctx, "") keeps the saved key, and the next getAPIKey call reloads
     * that saved key. commit writes synchronously on the calling thread.
     */
    static void setAPIKey(Context context, String strKey){
        try{
            strAPIKey = strKey;
            if(strAPIKey != null && strAPIKey.length() > 0){
                SharedPreferences settings = context.getSharedPreferences("CommercialBreakSDK", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("CommercialBreakSDKKey", strAPIKey);
                editor.commit();
            }
        }catch(Exception e){}
    }
}
