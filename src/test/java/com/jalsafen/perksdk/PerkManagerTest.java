/*
 * Drives PerkManager through the PerkAppInterface surface that PerkHarness records. It covers
 * session start and the config it loads, fetch for each data kind, portal pages, event tracking
 * and claiming, surveys, ad breaks by waterfall partner, logout, broadcasts and cookies. Each test
 * checks the recorded callbacks, the dialog, broadcast or activity the SDK produced, and the
 * getters afterwards. Some tests edit the RewardsServer data or endpoints to force failing, empty
 * or unknown cases.
 */
package com.jalsafen.perksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.jalsafen.perksdk.sdkads.AdActivity;
import com.jalsafen.perksdk.sdkads.FacebookAdNetworkActivity;
import com.jalsafen.perksdk.sdkapi.Constants;
import com.jalsafen.perksdk.sdkwebpage.PerkSDKWebView;
import com.jalsafen.perksdk.sdkwidget.LearnMoreActivity;
import com.jalsafen.perksdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PerkManagerTest extends PerkHarness {

    /**
     * Unlike the older tests' helper, this assumes that any latest dialog has a TextView as its
     * custom view.
     */
    private String latestDialogText() {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(((TextView) shadowOf(dialog).getView()).getText());
    }

    /**
     * Registers on the host for the SDK's notification action and returns a live list of each
     * broadcast's "notification" extra, so it must be registered before the action that
     * broadcasts.
     */
    private List<String> broadcasts() {
        List<String> states = new ArrayList<>();
        host.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getStringExtra("notification"));
            }
        }, new IntentFilter(PerkManager.PERK_MANAGER_NOTIFICATION_STRING), Context.RECEIVER_EXPORTED);
        return states;
    }

    /**
     * Only stores the preferences the SDK reads for a logged-in user; the server is not contacted.
     */
    private void logIn() {
        Utils.setStringPref("access_token", "token-ann");
        Utils.setStringPref("user_id", "user-1");
    }

    @Test
    public void startSessionInitialisesFromTheServer() {
        // The checked values come from the server's init answer: the SDK id, a passive countdown
        // of 5 seconds and the first entry of each waterfall.
        startSession();
        assertTrue(PerkManager.isPerkSdkInitialized());
        assertTrue(PerkManager.getPerkSDKStatus());
        assertEquals("sdk-demo-1", PerkManager.getPerkSDKId());
        assertEquals(5, PerkManager.getPassiveCountdownTimeInSeconds());
        assertFalse(PerkManager.getIsPassivePlayEnabled());
        assertEquals("COM", PerkManager.getVideoWaterfallConfig().get(0).partner);
        assertEquals("survey-1", PerkManager.getSurveyWaterfallConfig().get(0).tag);
        assertEquals("fan-display-1", PerkManager.getDisplayAdWaterfallConfig().get(0).tag);
        assertEquals("test-key", PerkManager.getAppKey());
        assertTrue(PerkManager.getDeviceInfo().contains("api_key=test-key"));
    }

    @Test
    public void fetchAnswersEachKindThroughTheInterface() {
        startSession();
        // fetch returns true when the request is sent; userInfo is refused until a user is logged
        // in, and an unknown kind is refused.
        assertTrue(PerkManager.fetch(host, "supportedCountries"));
        assertTrue(PerkManager.fetch(host, "publisherPointBalance"));
        assertTrue(PerkManager.fetch(host, "notifications"));
        assertFalse(PerkManager.fetch(host, "userInfo"));
        logIn();
        assertTrue(PerkManager.fetch(host, "userInfo"));
        assertFalse(PerkManager.fetch(host, "unknown"));
        pumpUntil(() -> events.stream().anyMatch(e -> e.startsWith("onUserInformation")));
        assertTrue(events.contains("onCountryList:true:[US, CA, GB]"));
        assertTrue(events.contains("onPublisherBalance:true:100000"));
        assertTrue(events.contains("onNotifiationsCount:true:0"));
        assertTrue(events.contains("onUserInformation:true:ann@example.com"));
        assertEquals(120, PerkManager.getPerkUserAvailablePoints());
        // Country matching ignores case: "us" is found in [US, CA, GB], while FR is not in it.
        assertTrue(PerkManager.getPerkAvailable("us"));
        assertFalse(PerkManager.getPerkAvailable("FR"));
    }

    @Test
    public void aCountryListThatFailsIsReportedAsFailed() {
        startSession();
        Constants.API_URL = rewards.apiUrl() + "/missing";
        // The request is still sent, so fetch returns true, but the failed answer reaches the
        // callback as false with a null list.
        assertTrue(PerkManager.fetch(host, "supportedCountries"));
        pumpUntil(() -> events.contains("onCountryList:false:null"));
    }

    @Test
    public void togglePerkSdkStatusFlipsTheStatus() {
        startSession();
        PerkManager.togglePerkSdkStatus(host);
        pumpUntil(() -> events.contains("onSdkStatus:true:false"));
        assertFalse(PerkManager.getPerkSDKStatus());
    }

    @Test
    public void withoutANetworkNothingIsSent() {
        // With no active network, each of the three calls reports noInternet once, and fetch
        // returns false.
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PerkManager.startSession(host, app, "test-key");
        assertFalse(PerkManager.fetch(host, "notifications"));
        PerkManager.trackEvent(host, "level_complete", false, null);
        assertEquals(3, events.stream().filter(e -> e.equals("perk:noInternet")).count());
    }

    @Test
    public void aFailedInitGivesADummyInitAndNoOnInit() {
        // Init fails, so there is no onInit:true, and the waterfalls stay empty.
        Constants.API_URL = rewards.apiUrl() + "/missing";
        PerkManager.startSession(host, app, "test-key");
        pumpUntil(() -> events.stream().anyMatch(e -> e.startsWith("perk:[Init.onLoadListener] failed")));
        assertFalse(events.contains("onInit:true"));
        assertFalse(PerkManager.isPerkSdkInitialized());
        assertTrue(PerkManager.getVideoWaterfallConfig().isEmpty());
    }

    @Test
    public void showPortalOpensEachPageWithItsPreconditions() {
        startSession();
        assertTrue(PerkManager.showPortal(host, "rewards"));
        assertEquals("rewards", shadowOf(host).getNextStartedActivity().getStringExtra("page"));
        // Each accepted page starts PerkSDKWebView with its name in the "page" extra.
        assertTrue(PerkManager.showPortal(host, "unclaimed"));
        assertEquals("unclaimed", shadowOf(host).getNextStartedActivity().getStringExtra("page"));
        assertTrue(PerkManager.showPortal(host, "login"));
        assertEquals(PerkSDKWebView.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        logIn();
        // A logged-in user makes login refuse, and a disabled SDK makes unclaimed refuse. Neither
        // refusal starts an activity, which the final null check confirms, since the earlier
        // intents were already taken.
        assertFalse(PerkManager.showPortal(host, "login"));
        assertTrue(events.contains("perk:User is already logged in"));
        PerkManager.setPerkSDKStatus(false);
        assertFalse(PerkManager.showPortal(host, "unclaimed"));
        assertTrue(events.contains("perk:sdkDisabled"));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void trackEventShowsTheBuiltInOrTheCustomDialog() {
        startSession();
        PerkManager.trackEvent(host, "level_complete", false, null);
        pumpUntil(() -> events.contains("perk:You completed a level!"));
        assertEquals(10, PerkManager.getAchievementPoints());
        assertEquals("level_complete", PerkManager.getEventId());
        // Without the custom flag, the SDK shows its own dialog with the earned points.
        assertTrue(latestDialogText().contains("You earned 10 points"));

        List<String> custom = new ArrayList<>();
        // With the custom flag set, the callback runs instead, and daily_login's 5 points replace
        // level_complete's 10. The two unclaimed events make the count 2.
        PerkManager.trackEvent(host, "daily_login", true, () -> custom.add("custom"));
        pumpUntil(() -> custom.size() == 1);
        assertEquals(5, PerkManager.getAchievementPoints());
        PerkManager.fetch(host, "notifications");
        pumpUntil(() -> events.contains("onNotifiationsCount:true:2"));
        assertEquals(2, PerkManager.getUnreadNotificationsCount(host));
    }

    @Test
    public void claimEventPlaysTheAdAndShowsTheReturnNotification() {
        startSession();
        PerkManager.trackEvent(host, "level_complete", false, null);
        pumpUntil(() -> PerkManager.getEventId().equals("level_complete"));
        // Claiming a level_complete event starts AdActivity, which asks for a commercial break;
        // after it, the ad points are 10 and the unclaimed count returns to 0.
        PerkManager.claimEvent(host);
        pumpUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        started(AdActivity.class);
        playStartedBreak();
        pumpUntil(() -> PerkManager.getCurrentAdPoints() == 10);
        assertTrue(latestDialogText().contains("You earned 10 points"));
        PerkManager.fetch(host, "notifications");
        pumpUntil(() -> events.contains("onNotifiationsCount:true:0"));
    }

    @Test
    public void anEventWithoutAdSupportIsEndedWithoutAnAd() {
        // Registered before the session so that the broadcast sent by the claim is not missed.
        List<String> states = broadcasts();
        startSession();
        PerkManager.trackEvent(host, "daily_login", false, null);
        pumpUntil(() -> PerkManager.getEventId().equals("daily_login"));
        PerkManager.claimEvent(host);
        // daily_login has no ad, so the claim ends with the points-without-ad broadcast and starts
        // no activity.
        pumpUntil(() -> states.contains(PerkManager.PERK_MANAGER_SDK_POINTS_AWARDED_WITHOUT_AD));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void launchSurveyOpensTheSurveyPageAndReportsIt() {
        startSession();
        // The survey page gets the survey waterfall from the session, and its surveydone link
        // reports survey_bonus's 20 points and finishes the page.
        PerkManager.launchSurvey(host, "survey_bonus");
        pumpUntil(() -> events.contains("perk:loadDataPoints"));
        PerkSDKWebView page = started(PerkSDKWebView.class);
        assertEquals("survey-1", PerkSDKWebView.survey_waterfall.get(0).tag);
        PerkHarness.click(page, "perksdk:surveydone");
        pumpUntil(() -> PerkManager.getCurrentAdPoints() == 20);
        assertTrue(page.isFinishing());
    }

    @Test
    public void showAdsPlaysABreakOfTheGivenLength() {
        startSession();
        // A count of 0 still plays one ad, so m_nMaxAds is 1 after the break.
        PerkManager.showAds(host, "level_complete", 0, false);
        pumpUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        started(AdActivity.class);
        playStartedBreak();
        assertEquals(1, com.renvivex.activities.CommercialBreakSDKActivity.m_nMaxAds);
        pumpUntil(() -> PerkManager.getCurrentAdPoints() == 10);
    }

    @Test
    public void aFanPartnerPlaysAnInterstitial() throws Exception {
        // With a FAN first partner, the ad plays in FacebookAdNetworkActivity instead of a
        // commercial break, and that activity finishes once the points are reported.
        rewards.data.getJSONObject("init").getJSONObject("waterfalls").put("video", new org.json.JSONArray("[{\"partner\":\"FAN\",\"tag\":\"fan-1\"}]"));
        startSession();
        PerkManager.showAds(host, "level_complete", 1, false);
        pumpUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        FacebookAdNetworkActivity ad = started(FacebookAdNetworkActivity.class);
        pumpUntil(() -> PerkManager.getCurrentAdPoints() == 10);
        assertTrue(ad.isFinishing());
    }

    @Test
    public void anEmptyWaterfallOrUnknownPartnerShowsTheFailAlert() throws Exception {
        // An unknown partner is reported as an event naming its partner and tag; an empty video
        // list then gives the "No ads are available" dialog.
        rewards.data.getJSONObject("init").getJSONObject("waterfalls").put("video", new org.json.JSONArray("[{\"partner\":\"XYZ\",\"tag\":\"t\"}]"));
        startSession();
        PerkManager.showAds(host, "level_complete", 2, true);
        pumpUntil(() -> events.contains("perk:Unrecognized ad source: partner = XYZ, tag = t"));
        rewards.data.getJSONObject("init").getJSONObject("waterfalls").put("video", new org.json.JSONArray());
        PerkManager.showAds(host, "level_complete", 2, true);
        pumpUntil(() -> latestDialogText().contains("No ads are available"));
    }

    @Test
    public void logoutClearsTheUser() {
        startSession();
        logIn();
        PerkManager.fetch(host, "userInfo");
        pumpUntil(() -> events.contains("onUserInformation:true:ann@example.com"));
        assertTrue(PerkManager.isPerkUserLoggedIn());
        // Logout reports UserLoggedOut and zeroes the points; a second logout finds no user and
        // reports that instead.
        PerkManager.logoutUser(host);
        assertTrue(events.contains("perk:UserLoggedOut"));
        assertFalse(PerkManager.isPerkUserLoggedIn());
        assertEquals(0, PerkManager.getPerkUserAvailablePoints());
        PerkManager.logoutUser(host);
        assertTrue(events.contains("perk:User not logged in"));
    }

    @Test
    public void sendNotificationBroadcastsTheState() {
        List<String> states = broadcasts();
        // The app context is set first; sendNotification broadcasts the portal-close state as
        // "portalViewClosed".
        Utils.setAppContext(host);
        PerkManager.sendNotification(PerkManager.PERK_MANAGER_SDK_PORTAL_CLOSE);
        pumpUntil(() -> states.contains("portalViewClosed"));
    }

    @Test
    public void showAlertInfoOpensLearnMore() {
        Utils.setAppContext(host);
        Utils.showAlertInfo(host);
        started(LearnMoreActivity.class);
    }

    @Test
    public void theCookieHelpersCarryTheSession() {
        Utils.setAppContext(host);
        String site = Constants.perk_sdk_start;
        // With no stored token, no token cookie is set; after logIn, the token and id cookies
        // carry the preference values.
        Utils.setWebCookies(site);
        assertEquals("", Utils.getCookie(site, "token"));
        logIn();
        Utils.setWebCookies(site);
        assertEquals("token-ann", Utils.getCookie(site, "token"));
        assertEquals("user-1", Utils.getCookie(site, "id"));
        // All cookies are removed before the ad-block check, which is expected to report none.
        CookieManager.getInstance().removeAllCookie();
        assertFalse(Utils.detectAdBlockers(host));
    }
}
