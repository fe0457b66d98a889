/*
 * Exercises PerkManager's older entry points against the RewardsServer: the listener-based
 * startSession, trackEvent, claimPoints, ALSetUserStatus, the survey and TapSense paths and the
 * standalone ad units. It checks which listener events land in the shared events list and which
 * dialogs and activities appear. It also checks how the legacy event waterfall moves to its next
 * entry when one fails. The helpers start a session or track an event and then wait through
 * pumpUntil for the listener's confirming event. Tests rewrite the legacy_waterfalls JSON to steer
 * claimPoints, and the count of "old:Points earned" entries measures completed claims.
 */
package com.jalsafen.perksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.jalsafen.perksdk.sdkwebpage.PerkSDKWebView;
import com.jalsafen.perksdk.sdkwidget.LearnMoreActivity;
import com.jalsafen.perksdk.utils.Utils;
import com.pollfish.main.PollFish;
import com.renvivex.activities.CommercialBreakSDKActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The older call surface: PerkManager's older members, FAN, Pollfish and TapSense. */
public class OlderSurfaceTest extends PerkHarness {
    /**
     * Gets the event id each time a trackEvent dismissal callback runs, so a test can check that
     * the callback ran once and for the right event.
     */
    private final List<String> dismissed = new ArrayList<>();

    /**
     * The flag is cleared first so that the wait passes only once this session's init sets it
     * again; a true value left by an earlier start would otherwise end the wait at once. The
     * "old:" prefix keeps these listener events apart from the other entries in events.
     */
    private void startOldSession() {
        Utils.m_bInitSDK = false;
        PerkManager.startSession(host, "test-key", event -> events.add("old:" + event));
        pumpUntil(() -> Utils.m_bInitSDK);
    }

    /**
     * Takes the count of "old:Point Earned" before the call and waits for it to grow, so each
     * repeated track waits for its own event: with two earlier earns, earned is 2 and the wait
     * ends at 3.
     */
    private void track(String eventId) {
        int earned = count("old:Point Earned");
        PerkManager.trackEvent(host, "test-key", eventId, true, () -> dismissed.add(eventId));
        pumpUntil(() -> count("old:Point Earned") > earned);
    }

    /**
     * "Points earned" (lower-case e) is a different event from the "Point Earned" that track waits
     * on, and each claim that completes adds one.
     */
    private long pointsEarned() {
        return count("old:Points earned");
    }

    private int count(String event) {
        return (int) events.stream().filter(event::equals).count();
    }

    /**
     * Replaces the "event" array under legacy_waterfalls in the server's data; tests set it before
     * the claim that should follow that order.
     */
    private void eventWaterfall(String json) throws Exception {
        rewards.data.getJSONObject("legacy_waterfalls").put("event", new JSONArray(json));
    }

    /**
     * Gives "" when there is no dialog or the dialog has no custom view; otherwise it assumes that
     * view is a TextView and returns its text.
     */
    private String returnNotification() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || shadowOf(dialog).getView() == null ? "" : String.valueOf(((TextView) shadowOf(dialog).getView()).getText());
    }

    @Test
    public void startSessionStoresTheSessionForTheGetters() {
        // The two-argument start has no listener; the getters then show the defaults for a user
        // who is not logged in: status true, notifications "0", an empty user id.
        PerkManager.startSession(host, "test-key");
        pumpUntil(() -> Utils.m_bInitSDK);
        assertTrue(PerkManager.ALGetUserStatus());
        assertEquals("0", PerkManager.fetchNotifications());
        assertEquals("test-key", PerkManager.getAppKey());
        assertTrue(PerkManager.getAppsaholicUserID().isEmpty());
        assertTrue(PerkManager.getPerkAvailable("ca"));

        // With an access token stored, the next session loads the user's id, name and point
        // balances into the getters checked below.
        Utils.setStringPref("access_token", "token-ann");
        startOldSession();
        assertEquals("user-1", PerkManager.getAppsaholicUserID());
        assertEquals("Ann Lee", PerkManager.getAppsaholicUsername());
        assertEquals("120", PerkManager.getAppsaholicAvailablePoints());
        assertEquals("10", PerkManager.getAppsaholicPendingPoints());
        // launchLoginPage refuses (false) while a user is logged in; after logoutUser it returns
        // true and starts the page whose "page" extra is "login".
        assertFalse(PerkManager.launchLoginPage(host));
        PerkManager.logoutUser();
        assertTrue(PerkManager.launchLoginPage(host));
        assertEquals("login", shadowOf(host).getNextStartedActivity().getStringExtra("page"));
    }

    @Test
    public void startSessionWithAnApplicationContextKeepsThePackageInfo() {
        // Passing the Application rather than the Activity, with packageInfo cleared, must still
        // give device info that carries the host's package name.
        Utils.packageInfo = null;
        PerkManager.startSession(host.getApplication(), "test-key");
        pumpUntil(() -> Utils.m_bInitSDK);
        assertTrue(Utils.getDeviceInfo().contains("app_bundle_id=" + host.getPackageName() + ";"));
    }

    @Test
    public void alSetUserStatusTogglesOnlyWhenItDiffers() {
        startOldSession();
        // The two-argument form toggles the stored status, from its starting "true" here to
        // "false".
        PerkManager.ALSetUserStatus(host, "test-key");
        pumpUntil(() -> Utils.m_strSdkStatus.equals("false"));
        // Asking for false while the status is already "false" leaves it unchanged, which the
        // assertion after the count refresh confirms; asking for true then toggles it back.
        PerkManager.ALSetUserStatus(host, "test-key", false);
        Utils.m_unclaimedEvents = "";
        new Functions.updateNotificationCount().execute();
        pumpUntil(() -> PerkManager.fetchNotifications().equals("0"));
        assertEquals("false", Utils.m_strSdkStatus);
        PerkManager.ALSetUserStatus(host, "test-key", true);
        pumpUntil(() -> PerkManager.ALGetUserStatus());
    }

    @Test
    public void theListenerHearsPerkEvents() {
        startOldSession();
        // firePerkListener passes the event straight to the session listener and sets
        // m_pointEarned, with no wait needed.
        PerkManager.firePerkListener("Point Earned");
        assertTrue(events.contains("old:Point Earned"));
        assertTrue(Utils.m_pointEarned);
        PerkEvent perkEvent = new PerkEvent();
        // This call comes before any listener is set, so only the later call is expected as the
        // newest recorded event.
        perkEvent.doPerkEvent("dropped");
        perkEvent.setOnPerkEventListener(event -> events.add("perkEvent:" + event));
        perkEvent.doPerkEvent("Points earned");
        assertEquals(List.of("perkEvent:Points earned"), events.subList(events.size() - 1, events.size()));
    }

    @Test
    public void trackEventShowsTheEarningDialogAndTellsItsDismissal() {
        startOldSession();
        track("level_complete");
        assertEquals(10, PerkManager.getEventPoints());
        assertEquals("You completed a level!", PerkManager.getNotificationText());
        assertEquals("10 points", PerkManager.getPointsText());
        assertEquals(10, PerkManager.getAchievementPoints());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("You completed a level!"));
        // The negative button closes the dialog and runs the dismissal callback given to
        // trackEvent.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        pumpUntil(() -> dismissed.equals(List.of("level_complete")));
        // The tracked event is still unclaimed, so a refreshed count reads "1".
        new Functions.updateNotificationCount().execute();
        pumpUntil(() -> PerkManager.fetchNotifications().equals("1"));

        // getEventPoints parses the stored string, so a non-numeric value makes it throw
        // NumberFormatException.
        Utils.m_strEventPoints = "ten";
        try {
            PerkManager.getEventPoints();
            // Reached only if the parse did not throw.
            throw new AssertionError("no NumberFormatException");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void trackEventIsRefusedBeforeInitAndIgnoredWhileOneRuns() {
        // The session URL answers with an error, so init never completes and trackEvent is refused
        // with "SDK Not Initialized" as the only event.
        URLConstants.session = rewards.legacyUrl() + "/missing";
        PerkManager.startSession(host, "test-key", event -> events.add("old:" + event));
        PerkManager.trackEvent(host, "test-key", "level_complete", false, null);
        assertEquals(List.of("old:SDK Not Initialized"), events);

        // Forcing the init flag lets tracking run; the second call arrives while the first is
        // still running and is ignored, so the event id stays level_complete.
        Utils.m_bInitSDK = true;
        PerkManager.trackEvent(host, "test-key", "level_complete", false, null);
        PerkManager.trackEvent(host, "test-key", "daily_login", false, null);
        pumpUntil(() -> events.contains("old:Point Earned"));
        assertEquals("level_complete", PerkManager.getEventId());
        PerkManager.suppressNotifications(true);
        track("daily_login");
        // Passes only when there are exactly two "Point Earned" events: one from the pair above,
        // where daily_login was dropped, and one from this track.
        assertEquals(1, count("old:Point Earned") - 1);
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Thanks"));
    }

    @Test
    public void claimPointsPlaysFanThenShowsTheReturnNotification() {
        startOldSession();
        track("level_complete");
        PerkManager.claimPoints(host, "test-key");
        pumpUntil(() -> pointsEarned() == 1);
        pumpUntil(() -> returnNotification().equals("You earned 10 points"));
        pumpUntil(() -> PerkManager.fetchNotifications().equals("0"));
    }

    /**
     * The FAN entry has an empty tag and fails to load, so the claim moves on to the video entry.
     * That entry starts CommercialBreakSDKActivity, and one claim then completes with the event's
     * 10 points.
     */
    @Test
    public void aFanLoadErrorHandsOnToTheVideoEntry() throws Exception {
        eventWaterfall("[{\"name\":\"FAN\",\"tag\":\"\"},{\"name\":\"video\",\"tag\":\"default\"}]");
        startOldSession();
        track("level_complete");
        PerkManager.claimPoints(host, "test-key");
        pumpUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        started(CommercialBreakSDKActivity.class);
        pumpUntil(() -> pointsEarned() == 1);
        assertEquals(10, PerkManager.getEventPoints());
    }

    @Test
    public void failedSurveyStartsHandOnAndAFailedAdEndReportGoesOn() throws Exception {
        eventWaterfall("[{\"name\":\"Pollfish\",\"tag\":\"pollfish\"},{\"name\":\"FAN\",\"tag\":\"fan-1\"}]");
        startOldSession();
        // Two failing survey starts are tried: a path the server does not know and a string that
        // is not a URL. Each must still move on to an earned claim without leaving a progress
        // dialog on screen.
        for (String start : new String[] {rewards.legacyUrl() + "/missing", "unreachable"}) {
            URLConstants.pollFishURlSecondary = start;
            int earned = (int) pointsEarned();
            track("level_complete");
            PerkManager.claimPoints(host, "test-key");
            pumpUntil(() -> pointsEarned() > earned);
            assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        }

        // When the end-of-ad report cannot be sent, m_unclaimedEvents is filled again after being
        // cleared here, and the earned count stays at 2.
        URLConstants.ad_end = "unreachable";
        track("level_complete");
        Utils.m_unclaimedEvents = "";
        PerkManager.claimPoints(host, "test-key");
        pumpUntil(() -> !Utils.m_unclaimedEvents.isEmpty());
        assertEquals(2, pointsEarned());
    }

    @Test
    public void anUnclaimedEventOpensTheClaimPageOnce() {
        startOldSession();
        track("daily_login");
        track("level_complete");
        // Two tracked events leave the unclaimed flag set.
        assertTrue(Utils.m_bIsUnclaimed);
        // The first claim opens the claim page with the api key and advertising id in its query
        // and clears the flag. The second claim goes on to the ad and its return notification, and
        // it starts no activity, since the claim page intent was already taken off the queue.
        PerkManager.claimPoints(host, "test-key");
        pumpUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent page = shadowOf(host).getNextStartedActivity();
        assertTrue(page.getStringExtra("url").startsWith(URLConstants.claimNotificationURL + "?api_key=test-key&advertising_id="));
        assertFalse(Utils.m_bIsUnclaimed);
        PerkManager.claimPoints(host, "test-key");
        pumpUntil(() -> pointsEarned() == 2 && returnNotification().startsWith("You earned"));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void pollfishSurveysCompleteOrHandOnOrStop() throws Exception {
        startOldSession();
        track("survey_bonus");
        PerkManager.launchDataPoints(host);
        pumpUntil(() -> pointsEarned() == 1 && returnNotification().equals("You earned 20 points"));

        eventWaterfall("[{\"name\":\"Pollfish\",\"tag\":\"pollfish\"},{\"name\":\"FAN\",\"tag\":\"fan-1\"}]");
        track("level_complete");
        // With no survey available, the Pollfish entry shows a "No surveys" dialog; its positive
        // button continues to the next entry, and the claim earns.
        PollFish.surveyAvailable = false;
        PerkManager.claimPoints(host, "test-key");
        pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("No surveys"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pumpUntil(() -> pointsEarned() == 2);

        track("level_complete");
        // With a survey available but the user not eligible, the negative button of the "You
        // aren't eligible" dialog finishes the host, and no further points are earned.
        PollFish.surveyAvailable = true;
        PollFish.userEligible = false;
        PerkManager.claimPoints(host, "test-key");
        pumpUntil(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("You aren't eligible"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        pumpUntil(() -> host.isFinishing());
        assertEquals(2, pointsEarned());
    }

    @Test
    public void aTapSenseOfferReportsWhenItsPageEnds() throws Exception {
        eventWaterfall("[{\"name\":\"TapSense\",\"tag\":\"tapsense\"}]");
        startOldSession();
        track("level_complete");
        PerkManager.claimPoints(host, "test-key");
        // Checked with no wait: claimPoints reports leaving the app before it starts the offer
        // page.
        assertTrue(events.contains("old:Leaving application"));
        Intent intent = shadowOf(host).getNextStartedActivity();
        // tapsenseURL already ends in "?", so the query follows it directly; the device info also
        // travels as a browser header bundle.
        assertTrue(intent.getStringExtra("url").startsWith(URLConstants.tapsenseURL + "api_key=test-key&appsaholic_id=aps-"));
        assertTrue(intent.getBundleExtra("com.android.browser.headers").getString("Device-Info").contains("api_key=test-key"));
        // Builds the page from the SDK's own intent; its offerdone link reports the points and
        // finishes the page.
        PerkSDKWebView page = Robolectric.buildActivity(PerkSDKWebView.class, intent).setup().get();
        click(page, "perksdk:offerdone");
        pumpUntil(() -> pointsEarned() == 1 && returnNotification().equals("You earned 10 points"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void standaloneUnitsReportTheirPlacementAndClearTheFlag() {
        startOldSession();
        // A standalone unit earns its placement's points (5 for level_end) and clears
        // m_bStandaloneAd once it ends.
        PerkManager.showAdUnit("level_end");
        pumpUntil(() -> pointsEarned() == 1);
        assertFalse(Utils.m_bStandaloneAd);
        assertEquals(5, PerkManager.getEventPoints());
        PerkManager.showDisplayAdUnit("menu");
        pumpUntil(() -> pointsEarned() == 2);
        // The video unit runs as a commercial break, and the test expects no return-notification
        // text after it, unlike the claim paths.
        PerkManager.showVideoAdUnit("level_end");
        pumpUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        started(CommercialBreakSDKActivity.class);
        pumpUntil(() -> pointsEarned() == 3);
        assertFalse(Utils.m_bStandaloneAd);
        assertEquals("", returnNotification());
    }

    @Test
    public void showAlertInfoOpensLearnMore() {
        PerkManager.showAlertInfo(host);
        started(LearnMoreActivity.class);
    }
}
