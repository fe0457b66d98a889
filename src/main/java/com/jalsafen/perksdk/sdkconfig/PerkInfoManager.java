/*
 * Setters store the init answer, the status flag, the app interface and the user copy on the
 * instance, and the getters read them back with fixed fallbacks when nothing was stored. The
 * user's details are not cached: each getter reads its preference on every call. The key and the
 * event's id, points and text go through static Utils fields, so every PerkInfoManager instance
 * and every EventInfo sees the same values. EventInfo keeps the rest of the current event's state.
 */
package com.jalsafen.perksdk.sdkconfig;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.jalsafen.perksdk.app.PerkAppInterface;
import com.jalsafen.perksdk.app.PerkCustomInterface;
import com.jalsafen.perksdk.sdkapi.v1.common.Provider;
import com.jalsafen.perksdk.sdkapi.v1.init.DummyInit;
import com.jalsafen.perksdk.sdkapi.v1.init.Init;
import com.jalsafen.perksdk.utils.Utils;

import java.util.ArrayList;

/**
 * The SDK's state: init settings, status, the app's interface and key, the user and the current
 * event. The user's details live in the preferences that login fills and logout clears; the key
 * and the event's id, points and text live in Utils, where the older call surface reads them.
 */
public class PerkInfoManager {
    public static AdvertisingIdClient.Info adInfo;
    public static String mDeviceInfo;

    private Init initInfo;
    private boolean sdkStatus;
    private PerkAppInterface appInterface;
    private PerkUserInfo userInfo;
    /**
     * Final and created with the manager, so getEventInfo never returns null, and each new event's
     * details overwrite this one shared object.
     */
    private final EventInfo eventInfo = new EventInfo();

    /**
     * The event being tracked or claimed, and what it earns.
     */
    public static class EventInfo {
        private PerkCustomInterface eventInterface;
        private boolean isCustomNotification;
        private int totalPoints;
        private int currentAdPoints;
        private int customCurrency;
        private int totalCustomCurrency;
        private String customCurrencyType = "";

        public void setCustomDetails(PerkCustomInterface eventInterface, boolean isCustom) {
            this.eventInterface = eventInterface;
            this.isCustomNotification = isCustom;
        }

        /**
         * Storage is split: points, text and id go to static Utils fields, with points turned into
         * a decimal string (25 becomes "25"), while only totalPoints stays on this object.
         */
        public void setEventInformation(int points, String text, int totalPoints, String eventId) {
            Utils.m_strEventPoints = String.valueOf(points);
            Utils.m_strNotificationText = text;
            this.totalPoints = totalPoints;
            Utils.m_strEventID = eventId;
        }

        /**
         * Custom currency is kept apart from the points of setEventInformation; its type starts as
         * an empty string, not null.
         */
        public void setEventCurrencyInfo(int points, String name, int totalPoints) {
            this.customCurrency = points;
            this.customCurrencyType = name;
            this.totalCustomCurrency = totalPoints;
        }

        /**
         * Reads the static Utils field, so it returns the id last set through any EventInfo, not
         * only this one.
         */
        public String getEventId() { return Utils.m_strEventID; }

        public int getEventTotalPoints() { return totalPoints; }

        public void setCurrentAdPoints(int points) { currentAdPoints = points; }

        public int getCurrentAdPoints() { return currentAdPoints; }

        public int getCustomCurrency() { return customCurrency; }

        public int getTotalCustomCurrency() { return totalCustomCurrency; }

        public String getCustomCurrencyType() { return customCurrencyType; }

        public PerkCustomInterface getEventInterface() { return eventInterface; }

        public boolean getIsCustomNotification() { return isCustomNotification; }
    }

    public void setInitInfo(Init init) { initInfo = init; }

    /**
     * False before setInitInfo and also when the stored answer is a DummyInit, so a failed init
     * counts as not initialized even though initInfo is then non-null.
     */
    public boolean isSdkInitialized() { return initInfo != null && !(initInfo instanceof DummyInit); }

    /**
     * Each init getter falls back when no init is stored: an empty id, passive play off and a zero
     * countdown.
     */
    public String getSDKId() { return initInfo == null ? "" : initInfo.data.sdk_id; }

    public boolean isPassivePlayEnabled() { return initInfo != null && initInfo.data.passive_play_enabled; }

    public int getPassiveCountdownSeconds() { return initInfo == null ? 0 : initInfo.data.passive_countdown_seconds; }

    public ArrayList<Provider> getVideoWaterfall() { return waterfalls().video; }

    public ArrayList<Provider> getNotificationWaterfall() { return waterfalls().notification; }

    public ArrayList<Provider> getSurveyWaterfall() { return waterfalls().survey; }

    public ArrayList<Provider> getDisplayAdWaterfall() { return waterfalls().display; }

    /**
     * Before init, each call returns a fresh, empty Waterfalls, so lists handed out then are not
     * shared and additions to them are lost; after init, the getters return the stored lists
     * themselves.
     */
    private Init.Waterfalls waterfalls() { return initInfo == null ? new Init.Waterfalls() : initInfo.data.waterfalls; }

    public void setSDKStatus(boolean status) { sdkStatus = status; }

    public boolean getSDKStatus() { return sdkStatus; }

    public void setAppInterface(PerkAppInterface appInterface) { this.appInterface = appInterface; }

    public PerkAppInterface getApplicationInterface() { return appInterface; }

    public void setAPIKey(String key) { Utils.m_strAppKey = key; }

    public String getAPIKey() { return Utils.m_strAppKey; }

    public void setUserInfo(PerkUserInfo userInfo) { this.userInfo = userInfo; }

    public PerkUserInfo getUserInfo() { return userInfo; }

    /**
     * Logged in means a non-empty access_token preference; length() is called on the result, so
     * getStringPref must not return null for a missing key.
     */
    public boolean isUserLoggedIn() { return Utils.getStringPref("access_token").length() > 0; }

    /**
     * These getters read preferences on every call, so they reflect the latest login or logout
     * without setUserInfo being called.
     */
    public String getUserId() { return Utils.getStringPref("perk_user_id"); }

    public String getUserEmail() { return Utils.getStringPref("user_email"); }

    public String getUserFirstName() { return Utils.getStringPref("user_first_name"); }

    public String getUserLastName() { return Utils.getStringPref("user_last_name"); }

    public String getUserProfileImageUrl() { return Utils.getStringPref("user_profile_image"); }

    public int getUserAvailablePoints() { return Utils.getIntPref("user_available_points"); }

    public int getUserPendingPoints() { return Utils.getIntPref("user_pending_points"); }

    public EventInfo getEventInfo() { return eventInfo; }

    /**
     * Comes from the static Utils field that setEventInformation writes.
     */
    public String getEventNotificationText() { return Utils.m_strNotificationText; }

    public PerkCustomInterface getEventInterface() { return eventInfo.getEventInterface(); }

    public boolean getIsCustomNotification() { return eventInfo.getIsCustomNotification(); }
}
