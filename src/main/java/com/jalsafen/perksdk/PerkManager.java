/*
 * Gives an app a static entry point to a rewards SDK. A lazily created singleton, inherited from
 * PerkInfoManager, holds the app interface, API key, init info, SDK status, user info and event
 * info, and the static methods read or write it through getConfig(). startSession stores the
 * interface and key, then a background thread reads the advertising ID and calls Init, whose
 * success fires onInit. Network calls check Utils.isNetworkAvailable first and answer through
 * PerkAppInterface callbacks or notifyApp events, while user data and the unclaimed count are
 * cached in default SharedPreferences. An older call surface at the end sets static Utils fields,
 * runs Functions tasks and reports through a PerkListener.
 */
package com.jalsafen.perksdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.renvivex.CommercialBreakSDK;
import com.renvivex.callbacks.Interfaces;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;
import com.jalsafen.perksdk.app.PerkAppInterface;
import com.jalsafen.perksdk.app.PerkCustomInterface;
import com.jalsafen.perksdk.sdkads.AdActivity;
import com.jalsafen.perksdk.sdkapi.Constants;
import com.jalsafen.perksdk.sdkapi.v1.common.Provider;
import com.jalsafen.perksdk.sdkapi.v1.common.RequestListener;
import com.jalsafen.perksdk.sdkapi.v1.country.Country;
import com.jalsafen.perksdk.sdkapi.v1.events.Event;
import com.jalsafen.perksdk.sdkapi.v1.id.Id;
import com.jalsafen.perksdk.sdkapi.v1.init.DummyInit;
import com.jalsafen.perksdk.sdkapi.v1.init.Init;
import com.jalsafen.perksdk.sdkapi.v1.publisher.Publisher;
import com.jalsafen.perksdk.sdkapi.v1.status.Status;
import com.jalsafen.perksdk.sdkapi.v1.unclaimed.Unclaimed;
import com.jalsafen.perksdk.sdkconfig.PerkInfoManager;
import com.jalsafen.perksdk.sdkconfig.PerkUserInfo;
import com.jalsafen.perksdk.sdkevents.PerkSDKEventManager;
import com.jalsafen.perksdk.sdkevents.TrackEvent;
import com.jalsafen.perksdk.sdkui.CommonViews;
import com.jalsafen.perksdk.sdkwebpage.PerkSDKWebView;
import com.jalsafen.perksdk.utils.Utils;

import java.util.ArrayList;

/**
 * The constructor is private, so the single instance reached through getConfig carries all the
 * PerkInfoManager state that the static methods below read and write.
 */
public class PerkManager extends PerkInfoManager {
    /**
     * Created on the first getConfig call and never reset in this class.
     */
    private static PerkManager sInstance;

    /**
     * Returns the advertising ID info stored by the thread that startSession launches. Until that
     * thread assigns it, or if the lookup throws, the value is whatever adInfo held before.
     */
    public static AdvertisingIdClient.Info getAdInfo() {
        return adInfo;
    }

    /**
     * Event-name strings that callers can match against. PERK_MANAGER_NOTIFICATION_STRING below is
     * the broadcast action that sendNotification uses.
     */
    public static String PERK_MANAGER_SDK_CLIAM_CLOSE_BANNER = "claimNotificationClosed";
    public static String PERK_MANAGER_SDK_POINTS_AWARDED_WITHOUT_AD = "awardForNoAdSupport";

    public static String PERK_MANAGER_SDK_PORTAL_CLOSE = "portalViewClosed";
    public static String PERK_MANAGER_SDK_LOGIN_PORTAL_CLOSE = "loginViewClosed";
    public static String PERK_MANAGER_SDK_UNCLAIMED_PORTAL_CLOSE = "unclaimedViewClosed";
    public static String PERK_MANAGER_SDK_REWARDS_PORTAL_CLOSE = "rewardsViewClosed";
    /**
     * Used as the Intent action in sendNotification, so receivers must register a filter for this
     * exact string.
     */
    public static String PERK_MANAGER_NOTIFICATION_STRING = "PERK_MANAGER_NOTIFICATION";

    //Singleton
    private PerkManager () { }


    /**
     * Creates the singleton lazily and without locking. startSession reaches it first on the
     * caller's thread, before the worker thread it starts touches it.
     */
    private static PerkManager getConfig() {
        if (sInstance == null) {
            sInstance = new PerkManager();
        }
        return sInstance;
    }

    /**
     * Works on a separate thread because AdvertisingIdClient.getAdvertisingIdInfo blocks and may
     * not be called on the main thread. The ID lookup runs before the device info and Init.get
     * steps, and a failed lookup only reports its message without stopping init.
     */
    private static void getAdvertisingIdInfo(final Context activity) {
        final Thread adthread;
        adthread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Both adInfo and Utils.m_strAdvertisingId are written from this worker
                    // thread.
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                    Utils.m_strAdvertisingId = adInfo.getId();
                } catch (Exception e) {
                    // getMessage may return null, and notifyApp drops null or empty events, so
                    // such a failure then shows only in the stack trace.
                    PerkManager.notifyApp(e.getMessage());
                    e.printStackTrace();
                }
                // Device info is set before Init.get, so getDeviceInfo stays unset until this
                // thread gets this far.
                mDeviceInfo = Utils.getDeviceInfo();
                Init.get(activity, new RequestListener<Init>() {
                    @Override
                    public void success(final Init model) {
                        PerkManager.notifyApp("PerkManager successfully initialized");
                        // Stores the init model first, then the enabled flag, then tells the app.
                        // onInit receives the status just read back, along with an empty message.
                        PerkManager.getConfig().setInitInfo(model);
                        PerkManager.getConfig().setSDKStatus(model.isSdkEnabled());
                        PerkManager.getAppInterface().onInit(PerkManager.getConfig().getSDKStatus(), "");
                    }

                    @Override
                    public void failure(final String error) {
                        // A DummyInit is stored so init info is set even when the request fails.
                        // On this path onInit is not called; the app hears of the failure only
                        // through notifyApp.
                        PerkManager.getConfig().setInitInfo(new DummyInit());//Dummy call
                        PerkManager.notifyApp("[Init.onLoadListener] failed with message: " + error);
                    }
                });
            }
        });
        adthread.start();
    }

    /**
     * Order matters here. The interface and key are stored before any request, because the Init
     * listener and notifyApp read the interface and CommercialBreakSDK.init reads the key through
     * getAppKey. Without a network nothing is started and the app gets a "noInternet" event, so
     * init needs a later call.
     */
    public static void startSession(Activity activity, final PerkAppInterface appInterface, final String inApiKey) {
        getConfig().setAppInterface(appInterface);
        getConfig().setAPIKey(inApiKey);
        Utils.setAppContext(activity);
        if (Utils.isNetworkAvailable()) {
            getAdvertisingIdInfo(activity);
            // Runs alongside the advertising-ID thread with the same API key; its callback only
            // reports an event.
            CommercialBreakSDK.init(activity, getAppKey(), new Interfaces.CommercialBreakSDKInitCallback() {
                @Override
                public void onCommercialBreakSDKInit() {
                    PerkManager.notifyApp("[onCommercialBreakSDKInit]: no message");
                }
            });
        } else {
            PerkManager.notifyApp("noInternet");
        }

    }

    /**
     * Backs fetch("userInfo"). It returns false when offline or when no access token is stored,
     * and true once the Id request has been sent.
     */
    private static boolean getPerkUserInfo(Context context) {
        if (Utils.isNetworkAvailable()) {
            return getUserInformation(context, true);
        } else {
            PerkManager.notifyApp("noInternet");
            return false;
        }
    }

    /**
     * Sends the Id request only when a non-empty access_token is cached. The result means the
     * request was sent, not that it succeeded. isFromApp decides whether the app interface hears
     * the outcome.
     */
    public static boolean getUserInformation(final Context context, final boolean isFromApp) {
        String acc_tok = Utils.getStringPref("access_token");
        // After logoutUser the token is stored as an empty string, so this returns false and sends
        // no request.
        if (acc_tok.length() > 0) {
            Id.get(context, new RequestListener<Id>() {
                @Override
                public void success(Id model) {
                    // Persists the raw model to preferences before converting it for the
                    // singleton.
                    PerkManager.setUserInfo(context, model);
                    Gson gson = new Gson();
                    // Gson serializes the Id and parses that JSON as a PerkUserInfo, copying the
                    // fields whose JSON names match; fields that don't match keep their defaults.
                    PerkManager.getConfig().setUserInfo(gson.fromJson(gson.toJson(model), PerkUserInfo.class));
                    if (isFromApp) {
                        PerkManager.getAppInterface().onUserInformation(true, PerkManager.getConfig().getUserInfo());
                    }
                }

                @Override
                public void failure(final String error) {
                    if (isFromApp) {
                        PerkManager.getAppInterface().onUserInformation(false, null);
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * On failure the app receives false with 0 points, so a zero balance only means something
     * together with the flag.
     */
    private static boolean getPublisherAvailablePoints(Context context) {
        if (Utils.isNetworkAvailable()) {
            Publisher.get(context, new RequestListener<Publisher>() {
                @Override
                public void success(Publisher model) {
                    PerkManager.getAppInterface().onPublisherBalance(true, model.getPoints());
                }

                @Override
                public void failure(final String error) {
                    PerkManager.getAppInterface().onPublisherBalance(false, 0);
                }
            });
            return true;
        } else {
            PerkManager.notifyApp("noInternet");
            return false;
        }
    }

    private static boolean getCountriesList(Context context) {
        if (Utils.isNetworkAvailable()) {
            Country.get(context, new RequestListener<Country>() {
                @Override
                public void success(Country model) {
                    // Caches the list in Utils.m_Countries for getPerkAvailable before notifying
                    // the app. A failed request leaves any earlier cached list in place.
                    Utils.m_Countries = model.getCountries();
                    PerkManager.getAppInterface().onCountryList(true, model.getCountries());
                }

                @Override
                public void failure(final String error) {
                    PerkManager.getAppInterface().onCountryList(false, null);
                }
            });
            return true;
        } else {
            PerkManager.notifyApp("noInternet");
            return false;
        }
    }

    /**
     * Broadcasts the state in the "notification" extra. Nothing is sent until some call has set
     * the app context through Utils.setAppContext.
     */
    public static void sendNotification(String notificationState) {
        Intent perkNotification = new Intent(PERK_MANAGER_NOTIFICATION_STRING);
        perkNotification.putExtra("notification", notificationState);
        if (Utils.getAppContext() != null) {
            Utils.getAppContext().sendBroadcast(perkNotification);
        }
    }


    /**
     * Silently drops null or empty events, and any event sent while no app interface is
     * registered. Failure paths can therefore call it before startSession without their own null
     * check.
     */
    public static void notifyApp(String event) {
        if (event != null && event.length() > 0 && PerkManager.getAppInterface() != null) {
            PerkManager.getAppInterface().onPerkEvent(event);
        }
    }

    /**
     * Flips the status on the server and stores the value the server returns. On failure the app
     * still gets the locally cached status, flagged false. The interface is null-checked before
     * each callback.
     */
    public static void togglePerkSdkStatus(Context context) {
        if (Utils.isNetworkAvailable()) {
            Status.toggle(context, new RequestListener<Status>() {
                @Override
                public void success(Status model) {
                    // The local flag follows the server's answer, not a local negation, so both
                    // sides agree after success.
                    PerkManager.getConfig().setSDKStatus(model.data.status);
                    if (PerkManager.getAppInterface() != null) {
                        PerkManager.getAppInterface().onSdkStatus(true, PerkManager.getPerkSDKStatus());
                    }
                }

                @Override
                public void failure(String error) {
                    if (PerkManager.getAppInterface() != null) {
                        PerkManager.getAppInterface().onSdkStatus(false, PerkManager.getPerkSDKStatus());
                    }
                }
            });
        } else {
            PerkManager.notifyApp("noInternet");
        }

    }

    /**
     * Dispatches by name. An unknown name returns false without a request; otherwise the flag
     * means the request was sent. A null method throws NullPointerException from the string
     * switch.
     */
    public static boolean fetch(Context context, String method) {
        switch (method) {
            case "notifications":
                return fetchNotificationsCount(context);
            case "userInfo":
                return getPerkUserInfo(context);
            case "supportedCountries":
                return getCountriesList(context);
            case "publisherPointBalance":
                return getPublisherAvailablePoints(context);
            default:
                return false;
        }
    }

    /**
     * Refuses "login" when a user is already logged in and "unclaimed" when the SDK is disabled,
     * returning false in both cases; other types skip these checks. A null portalType throws at
     * equals.
     */
    public static boolean showPortal(Context context, String portalType) {
        if (portalType.equals("login")) {
            if (PerkManager.getConfig().isUserLoggedIn()) {
                notifyApp("User is already logged in");
                return false;
            }
        } else if (portalType.equals("unclaimed")) {
            if (!PerkManager.getConfig().getSDKStatus()) {
                PerkManager.notifyApp("sdkDisabled");
                return false;
            }
        }
        // Once those checks pass the method returns true even when offline; the network outcome is
        // reported only through notifyApp.
        if (Utils.isNetworkAvailable()) {
            Utils.setWebCookies(Constants.perk_sdk_start);
            Intent intent = new Intent(context, PerkSDKWebView.class);
            intent.putExtra("page", portalType);
            // FLAG_ACTIVITY_NEW_TASK is needed because context may be a non-Activity Context, such
            // as the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            notifyApp("Leaving application");
        } else {
            notifyApp("noInternet");
        }
        return true;
    }

    /**
     * Exceptions from Utils.onClaim are caught and only printed, so callers get no failure signal.
     */
    public static void claimEvent(Context context) {
        if (Utils.isNetworkAvailable()) {
            try {
                CommonViews.setNotificationContext(context);
                Utils.onClaim(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            notifyApp("noInternet");
        }
    }

    /**
     * Stores the custom interface and flag in the shared event info before the request, because
     * the success listener reads them back to pick a dialog. For example, isCustom true with a
     * non-null perkInterface calls showEarningDialog, and either one missing falls back to
     * CommonViews. A second call before the first answers overwrites these settings.
     */
    public static void trackEvent(final Context context, final String eventId, final boolean isCustom, final PerkCustomInterface perkInterface) {
        if (Utils.isNetworkAvailable()) {
            try {
                PerkManager.getConfig().getEventInfo().setCustomDetails(perkInterface, isCustom);

                Event.get(context, eventId, new RequestListener<Event>() {
                    @Override
                    public void success(Event model) {
                        notifyApp(model.getText());
                        // Event info is updated before either dialog is shown, so both read this
                        // event's points and stub. The total is passed as 0.
                        setEventInformation(model.getPoints(), model.getStub(), 0, eventId);
                        if (getConfig().getEventInfo().getEventInterface() != null && PerkManager.getConfig().getEventInfo().getIsCustomNotification()) {
                            getConfig().getEventInfo().getEventInterface().showEarningDialog();
                        } else {
                            // The built-in message uses the app context, not the caller's context.
                            CommonViews.setNotificationContext(Utils.getAppContext());
                            CommonViews.showEarningMsg();
                        }
                    }

                    @Override
                    public void failure(String error) {
                        notifyApp(error);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            notifyApp("noInternet");
        }
    }

    /**
     * Both actions are attached before start(). Success loads the survey for this event, and
     * failure shows the survey failure view in the given activity.
     */
    public static void launchSurvey(final Activity context, final String eventId) {


        if (Utils.isNetworkAvailable()) {
            final TrackEvent event = PerkSDKEventManager.getTrackEvent(context, eventId);
            event.setSuccessAction(new Runnable() {
                @Override
                public void run() {
                    Utils.loadSurvey(event);
                }
            }).setFailureAction(new Runnable() {
                @Override
                public void run() {
                    CommonViews.showSurveyFail(context, event);
                }
            }).start();


        } else {
            notifyApp("noInternet");
        }
    }

    /**
     * maxAds below 2, including zero or negative values, is clamped to 1, so 0 becomes 1 and 3
     * stays 3. showCountDown is stored as the string "true" or "false".
     */
    public static void showAds(final Context context, final String eventId, int maxAds, boolean showCountDown) {

        if (Utils.isNetworkAvailable()) {
            final TrackEvent event = PerkSDKEventManager.getTrackEvent(context, eventId);
            if (maxAds > 1) {
                event.setMaxAds(maxAds);
            } else {
                event.setMaxAds(1);
            }
            event.setShowCountDown(String.valueOf(showCountDown));
            // Success loads video ads from the event's own video waterfall; failure shows a
            // generic alert in the caller's context.
            event.setSuccessAction(new Runnable() {
                @Override
                public void run() {
                    Utils.loadOnlyAds(context, event, event.getVideoWaterfall());
                }
            }).setFailureAction(new Runnable() {
                @Override
                public void run() {
                    CommonViews.showAlertFail(context);
                }
            }).start();


        } else {
            PerkManager.notifyApp("noInternet");
        }
    }

    /**
     * On success the server count is cached in preferences and passed on. On failure the app gets
     * false with the last cached count, which is 0 if none was ever stored.
     */
    private static boolean fetchNotificationsCount(Context context) {
        if (Utils.isNetworkAvailable()) {
            Unclaimed.get(context, new RequestListener<Unclaimed>() {
                @Override
                public void success(Unclaimed model) {
                    PerkManager.setUserUnclaimedEventCount(context, model.data.unclaimed_events);
                    PerkManager.getAppInterface().onNotifiationsCount(true, model.data.unclaimed_events);
                }

                @Override
                public void failure(final String error) {
                    PerkManager.getAppInterface().onNotifiationsCount(false, getUnreadNotificationsCount(context));
                }
            });
            return true;
        } else {
            PerkManager.notifyApp("noInternet");
            return false;
        }
    }

    /**
     * The event is picked from the login state before anything is cleared. Then all WebView
     * cookies are removed and the cached user fields and access token are reset, which makes
     * getUserInformation skip its request afterwards.
     */
    public static void logoutUser(Context context) {
        if (PerkManager.getConfig().isUserLoggedIn()) {
            notifyApp("UserLoggedOut");
        } else {
            notifyApp("User not logged in");
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookie();
        wipeUserPreferences(context);
    }


    /**
     * Delegates to the shared event info. The earning flow in trackEvent passes 0 as totalPoints.
     */
    public static void setEventInformation(int points, String text, int totalPoints, String eventId) {
        getConfig().getEventInfo().setEventInformation(points,text,totalPoints,eventId);
    }




    /**
     * Sets the custom-currency counterpart of the event values, in the same shared event info.
     */
    public static void setEventCurrencyInfo(int points, String name, int totalPoints) {
        getConfig().getEventInfo().setEventCurrencyInfo(points,name,totalPoints);

    }


    /**
     * Reads the count written by fetchNotificationsCount without contacting the server, so it
     * returns 0 until a fetch has succeeded.
     */
    public static int getUnreadNotificationsCount(Context context) {
        return getUserUnclaimedEvents(context);
    }

    private static int getUserUnclaimedEvents(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt("user_unclaimed_events", 0);
    }

    private static void setUserUnclaimedEventCount(Context context, int unclaimed) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // apply() writes to disk asynchronously, but the in-memory value is visible to
        // getUserUnclaimedEvents at once.
        editor.putInt("user_unclaimed_events", unclaimed).apply();
    }

    private static void wipeUserPreferences(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // The keys match those written by setUserInfo, plus access_token. Values are reset rather
        // than removed, so later reads give empty strings and zeros. user_unclaimed_events is not
        // among them, so the unread count survives logout.
        editor.putString("perk_user_id", "")
                .putString("user_email", "")
                .putString("user_first_name", "")
                .putString("user_last_name", "")
                .putString("user_profile_image", "")
                .putInt("user_available_points", 0)
                .putString("access_token", "")
                .putInt("user_pending_points", 0)
                .apply();
    }

    public static String getAppKey() {
        return (getConfig().getAPIKey());
    }

    /**
     * Runs a case-insensitive linear search over the list cached by the supportedCountries fetch,
     * so "us" matches "US". That fetch must have filled Utils.m_Countries first.
     */
    public static boolean getPerkAvailable(String countryCode) {
        for (int i = 0; i < Utils.m_Countries.length; i++) {
            if (Utils.m_Countries[i].equalsIgnoreCase(countryCode))
                return true;
        }
        return false;

    }

    /**
     * Returns whatever startSession(Activity, ...) stored through setAppInterface.
     */
    public static PerkAppInterface getAppInterface() {
        return getConfig().getApplicationInterface();
    }


    public static String getDeviceInfo() {
        return mDeviceInfo;
    }

    /**
     * Persists the Id fields under the same keys that wipeUserPreferences resets. access_token is
     * not written here, so it keeps its current value.
     */
    public static void setUserInfo(Context context, Id data) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("perk_user_id", data.getId())
                .putString("user_email", data.getEmail())
                .putString("user_first_name", data.getFirstName())
                .putString("user_last_name", data.getLastName())
                .putInt("user_available_points", data.getAvailablePoints())
                .putInt("user_pending_points", data.getPendingPoints())
                .putString("user_profile_image", data.getProfileImage())
                .apply();
    }

    /**
     * Private readers of the user fields held by the singleton; they read config state, not
     * preferences directly.
     */
    private static String getPerkUserId() {
        return (getConfig().getUserId());
    }

    private static String getPerkUserEmail() {
        return (getConfig().getUserEmail());
    }

    private static String getPerkUserFirstName() {
        return (getConfig().getUserFirstName());
    }

    private static String getPerkUserLastName() {
        return (getConfig().getUserLastName());
    }

    private static String getPerkUserProfileImageUrl() {
        return (getConfig().getUserProfileImageUrl());
    }

    private static int getPerkUserPendingPoints() {
        return (getConfig().getUserPendingPoints());
    }

    /**
     * The public accessors from here on read or write the singleton's config and event info
     * without any request.
     */
    public static boolean isPerkSdkInitialized() {
        return (getConfig().isSdkInitialized());
    }

    public static String getPerkSDKId() {
        return (getConfig().getSDKId());
    }

    public static boolean getIsPassivePlayEnabled() {
        return (getConfig().isPassivePlayEnabled());
    }

    public static int getPassiveCountdownTimeInSeconds() {
        return (getConfig().getPassiveCountdownSeconds());
    }

    public static boolean isPerkUserLoggedIn() {
        return (getConfig().isUserLoggedIn());
    }

    public static int getPerkUserAvailablePoints() {
        return (getConfig().getUserAvailablePoints());
    }

    public static boolean getPerkSDKStatus() {
        return (getConfig().getSDKStatus());
    }

    /**
     * Changes only the local flag; togglePerkSdkStatus is what changes the server status.
     */
    public static void setPerkSDKStatus(boolean status) {
        getConfig().setSDKStatus(status);
    }

    public static int getAchievementPoints() {
        return (getConfig().getEventPoints());
    }

    public static String getAchievementNotiticationText() {
        return (getConfig().getEventNotificationText());
    }

    public static PerkCustomInterface getCustomEventInterFace() { return (getConfig().getEventInterface()); }

    public static String getEventId() {
        return (getConfig().getEventInfo().getEventId());
    }

    public static int getEventTotalPoints() {
        return (getConfig().getEventInfo().getEventTotalPoints());
    }

    /**
     * Stored in the shared event info next to the values set by setEventInformation.
     */
    public static void setCurrentAdPoints(int points) {
        getConfig().getEventInfo().setCurrentAdPoints(points);
    }

    public static int getCurrentAdPoints() {
        return (getConfig().getEventInfo().getCurrentAdPoints());
    }

    public static int getEventCustomCurrency() {
        return (getConfig().getEventInfo().getCustomCurrency());
    }

    public static int getEventTotalCustomCurrency() {
        return (getConfig().getEventInfo().getTotalCustomCurrency());
    }

    public static String getEvenCustomCurrencyType() {
        return (getConfig().getEventInfo().getCustomCurrencyType());
    }

    public static boolean getIsCustomNotificationEnabled() {
        return (getConfig().getIsCustomNotification());
    }


    /**
     * Each returns the provider list for one kind of ad, as held by the config.
     */
    public static ArrayList<Provider> getVideoWaterfallConfig() {
        return (getConfig().getVideoWaterfall());
    }

    public static ArrayList<Provider> getNotificationWaterfallConfig() {
        return (getConfig().getNotificationWaterfall());
    }

    public static ArrayList<Provider> getSurveyWaterfallConfig() {
        return (getConfig().getSurveyWaterfall());
    }

    public static ArrayList<Provider> getDisplayAdWaterfallConfig() {
        return (getConfig().getDisplayAdWaterfall());
    }

    // The older call surface.

    private static PerkListener mPerkListener = null;

    /**
     * Older start path. It puts the key in Utils.m_strAppKey rather than the singleton, so
     * getAppKey does not return it. It registers no PerkAppInterface and no listener, so only the
     * overload below receives firePerkListener events.
     */
    public static void startSession(Context context, String app_key)
	{
		Utils.m_strAppKey = app_key;
		Utils.setAppContext(context);
		Functions.getIdThread();
	}

	/**
	 * Same as the two-argument form, but it also registers the listener that firePerkListener
	 * calls.
	 */
	public static void startSession(Context context, String app_key, PerkListener perkEventListener)
	{
		Utils.m_strAppKey = app_key;
	  Utils.setAppContext(context);
      Functions.getIdThread();
      mPerkListener = perkEventListener;
	}

	/**
	 * Compares case-sensitively with "true", so a stored "True" yields false.
	 */
	public static boolean ALGetUserStatus()
	{
		if(Utils.m_strSdkStatus.equals("true"))
			return true;
		else
			return false;
	}

	/**
	 * Forwards to the registered listener if there is one, and separately records a point award
	 * when the event equals "Point Earned", ignoring case. A null event reaches the listener and
	 * then throws at equalsIgnoreCase.
	 */
	public static void firePerkListener(String event)
	{
        if(mPerkListener != null)
            mPerkListener.onPerkEvent(event);
		if(event.equalsIgnoreCase("Point Earned"))
			Utils.m_pointEarned = true;
    }
	
	/**
	 * Starts a new Functions.toggleStatus task on every call, without comparing against the
	 * current status.
	 */
	public static void ALSetUserStatus(Context context, String app_key)
	{
		Utils.setAppContext(context);
		Utils.m_strAppKey = app_key;
		(new Functions.toggleStatus()).execute();
	}
	
	// toggles the status only when it differs from the desired sdk status
	public static void ALSetUserStatus(Context context, String app_key, boolean desiredSDKValue)
	{
		// For example, a stored "false" with desired true differs, so the toggle runs, while
		// "true" with true does nothing.
		if (!Utils.m_strSdkStatus.equals(String.valueOf(desiredSDKValue)))
			ALSetUserStatus(context, app_key);
	}


	/**
	 * Returns the cached string only; no request is made.
	 */
	public static String fetchNotifications()
	{
		return Utils.m_unclaimedEvents;
	}
	
	public static void claimNotificationPage(Context context)
	{
		Intent i = new Intent(context, PerkSDKWebView.class);
		// The query is built from Utils.m_strAppKey and Utils.m_strAdvertisingId, so a start call
		// and the advertising-ID lookup must have run first. Unlike showPortal, the web view
		// receives a "url" extra rather than a "page" extra.
		String url = URLConstants.claimNotificationURL + "?api_key=" + Utils.m_strAppKey + "&advertising_id=" + Utils.m_strAdvertisingId;
		i.putExtra("url", url);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);		
	}
	
	/**
	 * Checks the host app's requested permissions for INTERNET and, if it is missing, shows a
	 * toast and returns. If Utils.packageInfo or its permission array is null, the exception is
	 * caught and printed and nothing else happens.
	 */
	public static void claimPoints(Context context, String app_key)
	{
		try
		{
			Utils.setAppContext(context);
			boolean flag = false;

			String[] permission = Utils.packageInfo.requestedPermissions;
			for(int i=0; i<permission.length; i++)
			{
				if(permission[i].equals("android.permission.INTERNET"))
				{
					flag = true;
				}
			}

			if(!flag)
			{
				Toast.makeText(context, "Mandatory permissions not declared", Toast.LENGTH_SHORT).show();
				return;
			}

			Utils.m_strAppKey = app_key;
			Functions.onClaimButtonEvent();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Delegates with portal_destination set to false.
	 */
	public static void trackEvent(Context context, String app_key, String event_id, boolean displayCloseButton, PerkInterface onDialogBoxDismissListener)
	{
		trackEvent(context, app_key, event_id, displayCloseButton, onDialogBoxDismissListener, false);
	}


	
	/**
	 * Does nothing while a previous track task is RUNNING, so rapid repeat calls are dropped
	 * rather than queued. The parameters go into shared Utils fields that Functions.postEvent
	 * reads, so they are written before execute. If the SDK is not initialized, the task is
	 * created but never run; it stays PENDING, which does not block the next call.
	 */
	public static void trackEvent(Context context, String app_key, String event_id, boolean displayCloseButton, PerkInterface onDialogBoxDismissListener, boolean portal_destination)
	{
		try
		{
			if(Utils.m_objAsyncTaskTrackEvent != null && Utils.m_objAsyncTaskTrackEvent.getStatus() == AsyncTask.Status.RUNNING)
				return;

			Utils.m_strEventID = event_id;
			Utils.m_objPerkInterface = onDialogBoxDismissListener;
			Utils.m_bCloseButton = displayCloseButton;
			Utils.m_strAppKey = app_key;
			Utils.setAppContext(context);
			Utils.m_bPortalDestination = portal_destination;
			Utils.m_objAsyncTaskTrackEvent = (new Functions.postEvent());

			if(Utils.m_bInitSDK)
				Utils.m_objAsyncTaskTrackEvent.execute();
			else
				firePerkListener("SDK Not Initialized");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public static void launchDataPoints(Context context)
	{
                Utils.m_dataPointsRequest = true;
		Utils.setAppContext(context);
		Functions.loadDataPoints();
	}
	
	/**
	 * Returns false without opening anything when a user is logged in. Otherwise it returns true,
	 * whatever showPortal itself returns or the network state.
	 */
	public static boolean launchLoginPage(Context context)
	{
		if(isPerkUserLoggedIn())
			return false;


		Utils.setAppContext(context);
		showPortal(context, "login");
		return true;
	}
	
	/**
	 * Uses the stored app context, so some call that sets it must have run first.
	 */
	public static void logoutUser()
	{
		logoutUser(Utils.getAppContext());
	}

	/**
	 * Parses the cached string, so a null or non-numeric value throws NumberFormatException.
	 */
	public static int getEventPoints()
	{
		return Integer.parseInt(Utils.m_strEventPoints);
	}
	
	public static String getNotificationText()
	{
		return Utils.m_strNotificationText;		
	}
	
	/**
	 * These getters return raw strings cached in Utils by the older flow, with no request or
	 * conversion.
	 */
	public static String getAppsaholicUserID()
	{
		return Utils.m_strUserID;
	}
	
	public static String getAppsaholicAvailablePoints()
	{
		return Utils.m_strUserAvailablePoints;
	}
	
	public static String getAppsaholicUsername()
	{
		return Utils.m_strUserName;
	}
	
	public static String getAppsaholicPendingPoints()
	{
		return Utils.m_strUserPendingPoints;
	}
	
	public static void setAdBlockStatus(String status)
	{
		Utils.m_strAdBlockStatus = status;
	}


	public static String getPointsText()
	{
		return Utils.m_strEventExtra;
	}

	public static void suppressNotifications(boolean suppress)
	{
            Utils.m_suppressNotifications = suppress;
	}

	public static void showAlertInfo(Context context)
	{
		Utils.setAppContext(context);
		Utils.showAlertInfo(context);
	}


	//Standalone methods
	public static void showAdUnit(String event_id)
	{
		// The standalone ad methods share one pattern: set the event id, mark the ad as standalone
		// and clear the survey-waterfall flag, then start the loader with those Utils fields in
		// place.
		Utils.m_strEventID = event_id;
		Utils.m_bStandaloneAd = true;
		Utils.m_surveyWaterfallRequest = false;
		Functions.loadNotificationAd();
	}

	//Standalone methods
	public static void showVideoAdUnit(String event_id)
	{
		Utils.m_strEventID = event_id;
		Utils.m_bStandaloneAd = true;
		Utils.m_surveyWaterfallRequest = false;
		Functions.loadVideoAd(false);
		// The flag is reset after the load call is issued, not before it.
		AdActivity.m_bFromWatch = false;
	}

	//Standalone methods
	public static void showDisplayAdUnit(String event_id)
	{
		Utils.m_strEventID = event_id;
		Utils.m_bStandaloneAd = true;
		Utils.m_surveyWaterfallRequest = false;
		Functions.loadDisplayAd();
	}

	//SubId methods
	public static void setSubId(String sub_id)
	{
		// Only stores the value; no request is made.
		Utils.m_strSubId = sub_id;
	}
}
