/*
 * Sets up the rewards-SDK tests. Before each test it starts a RewardsServer, points the Constants
 * and URLConstants endpoints the tests use at it, and resets the static Utils and PollFish state
 * the SDK keeps between calls. After each test, queued requests are finished before the server
 * stops. app writes every PerkAppInterface callback into events as its name and arguments joined
 * by colons. The helpers start a session, launch the activity the SDK asked for, follow a portal
 * link and play a break to its end.
 */
package com.jalsafen.perksdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jalsafen.perksdk.app.PerkAppInterface;
import com.jalsafen.perksdk.sdkapi.Constants;
import com.jalsafen.perksdk.sdkconfig.PerkUserInfo;
import com.jalsafen.perksdk.sdkwebpage.PerkSDKWebView;
import com.jalsafen.perksdk.utils.Utils;
import com.pollfish.main.PollFish;
import com.renvivex.BreakHarness;
import com.renvivex.activities.CommercialBreakSDKActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import stubs.RewardsServer;

/**
 * The host app's side of the rewards SDK against the rewards-server stand-in (and the ad-server
 * one, for commercial breaks): each PerkAppInterface callback is recorded in events.
 */
public abstract class PerkHarness extends BreakHarness {
    /**
     * A new server per test; tests edit rewards.data to change what it answers.
     */
    protected RewardsServer rewards;

    /**
     * Entries read like "onCountryList:true:[US, CA, GB]"; a null user info is written as "null".
     */
    protected final PerkAppInterface app = new PerkAppInterface() {
        public void onInit(boolean status, String message) { events.add("onInit:" + status); }
        public void onUserInformation(boolean success, PerkUserInfo info) { events.add("onUserInformation:" + success + ":" + (info == null ? null : info.data.email)); }
        public void onPublisherBalance(boolean success, int points) { events.add("onPublisherBalance:" + success + ":" + points); }
        public void onCountryList(boolean success, String[] countries) { events.add("onCountryList:" + success + ":" + Arrays.toString(countries)); }
        public void onPerkEvent(String event) { events.add("perk:" + event); }
        public void onSdkStatus(boolean success, boolean status) { events.add("onSdkStatus:" + success + ":" + status); }
        public void onNotifiationsCount(boolean success, int count) { events.add("onNotifiationsCount:" + success + ":" + count); }
    };

    /**
     * These statics outlive a test in the same JVM, so each one is reset here; a true m_bInitSDK
     * left behind, for example, would let a later test's wait pass before its own init.
     */
    @Before
    public void startRewards() throws Exception {
        rewards = RewardsServer.start();
        Constants.API_URL = rewards.apiUrl();
        Constants.perk_sdk_start = rewards.pageUrl("start");
        Constants.perk_sdk_login = rewards.pageUrl("login");
        Constants.perk_sdk_unclaimed = rewards.pageUrl("unclaimed");
        Constants.perk_sdk_survey = rewards.pageUrl("survey");
        String legacy = rewards.legacyUrl();
        URLConstants.session = legacy + "/session.json";
        URLConstants.toggleStatus = legacy + "/status/toggle.json";
        URLConstants.event = legacy + "/events.json";
        URLConstants.unclaimedCount = legacy + "/unclaimed.json";
        URLConstants.ad_end = legacy + "/ads/end.json";
        URLConstants.standaloneAdEnd = legacy + "/placements/ads/end.json";
        URLConstants.placementWaterfall = legacy + "/placements/waterfall.json";
        URLConstants.pollFishURlSecondary = legacy + "/surveys/start.json";
        URLConstants.claimNotificationURL = legacy + "/pages/claim";
        URLConstants.tapsenseURL = legacy + "/pages/tapsense?";
        Utils.m_bInitSDK = false;
        Utils.m_strEventID = "";
        Utils.m_strSdkStatus = "";
        Utils.m_bStandaloneAd = false;
        Utils.m_bIsUnclaimed = false;
        Utils.m_bPortalDestination = false;
        Utils.m_suppressNotifications = false;
        Utils.m_objAsyncTaskTrackEvent = null;
        PollFish.surveyAvailable = true;
        PollFish.userEligible = true;
    }

    @After
    public void stopRewards() throws InterruptedException {
        // Runs while the server still answers, before rewards.stop.
        finishQueuedRequests();
        rewards.stop();
    }

    protected void startSession() {
        PerkManager.startSession(host, app, "test-key");
        // Waits for both the interface's successful onInit and the "event:init" entry before a
        // test goes on.
        pumpUntil(() -> events.contains("onInit:true") && events.contains("event:init"));
    }

    /** Starts the activity the SDK asked Android for, which must be of the given class. */
    protected <T extends Activity> T started(Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so a second call sees the next
        // request or null; a missing or different activity fails with the intent in the message.
        Intent intent = shadowOf(host).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + intent);
        }
        // setup() drives the activity through create, start and resume, as Android would when it
        // is launched.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Follows a link of the portal page, as the page's WebView would. */
    protected static void click(PerkSDKWebView page, String url) {
        // Assumes the page's WebView is the first child of its content view.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // Calls the client's override hook directly, the route a tapped link takes, so the page
        // handles the perksdk: link itself.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /** Plays the commercial break an AdActivity asked for, to its end. */
    protected void playStartedBreak() {
        // The break's activity keeps itself in the static m_activity, which the wait watches until
        // it finishes.
        started(CommercialBreakSDKActivity.class);
        pumpUntil(() -> CommercialBreakSDKActivity.m_activity.isFinishing());
    }
}
