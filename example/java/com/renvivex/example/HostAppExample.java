/*
 * Runs the host's side in one Robolectric test: local ad and rewards servers start first, and
 * their URLs go into the SDKs' settable static fields before any SDK call. Then it drives the
 * commercial break plugin's Unity entry points, followed by the rewards SDK's newer and older call
 * surfaces. Each call is followed by waitUntil, which runs the main looper until a visible effect
 * holds: a Unity message, a PerkManager or Utils value, a queued activity start, or an event heard
 * by the listener. launchNext builds each activity the SDK asked to start.
 */
package com.renvivex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jalsafen.perksdk.PerkManager;
import com.jalsafen.perksdk.URLConstants;
import com.jalsafen.perksdk.app.PerkAppInterface;
import com.jalsafen.perksdk.sdkapi.Constants;
import com.jalsafen.perksdk.sdkconfig.PerkUserInfo;
import com.jalsafen.perksdk.utils.Utils;
import com.renvivex.Unity3d.combre.CombreUnityPlugin;
import com.renvivex.utils.CommercialBreakSDKUtils;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.AdServer;
import stubs.RewardsServer;

/**
 * The host's part only, against the server stand-ins; Robolectric is the Android device. Unity
 * calls into CombreUnityPlugin (the UnityPlayer stand-in prints each message the SDK sends to the
 * game), then the app uses the rewards SDK through PerkManager, and its older call surface, and
 * prints what it hears.
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {
    /**
     * The one activity that every SDK call gets as its context; started activities are read from
     * its shadow.
     */
    private Activity app;

    @Test
    public void run() throws Exception {
        AdServer server = AdServer.start();
        CommercialBreakSDKUtils.kWaterfall_API_URL = server.apiDomain() + "/waterfalls";
        CommercialBreakSDKUtils.kInHouseAd_API_URL = server.apiDomain() + "/waterfalls/ads.json";
        RewardsServer rewards = RewardsServer.start();
        // Request prepends Constants.API_URL to each path when the call is made, so the newer
        // surface's calls go to the rewards server from here on.
        Constants.API_URL = rewards.apiUrl();
        Constants.perk_sdk_start = rewards.pageUrl("start");
        // Functions reads these fields each time it builds a request.
        URLConstants.session = rewards.legacyUrl() + "/session.json";
        URLConstants.event = rewards.legacyUrl() + "/events.json";
        URLConstants.unclaimedCount = rewards.legacyUrl() + "/unclaimed.json";
        URLConstants.ad_end = rewards.legacyUrl() + "/ads/end.json";
        URLConstants.standaloneAdEnd = rewards.legacyUrl() + "/placements/ads/end.json";
        URLConstants.placementWaterfall = rewards.legacyUrl() + "/placements/waterfall.json";
        // setup() takes the activity through create, start and resume, so it can show dialogs and
        // start activities.
        app = Robolectric.buildActivity(Activity.class).setup().get();

        CombreUnityPlugin.getInstance().setContext(app);
        CombreUnityPlugin.InitCombreNative("demo-app-key", "false");
        // Plugin answers reach Unity asynchronously, so each step waits for its callback name
        // among the messages UnityPlayer recorded.
        waitUntil(() -> unityGot("NativeCallOnCommercialBreakSDKInit"));
        CombreUnityPlugin.CheckIsCommercialBreakAvailable();
        waitUntil(() -> unityGot("NativeCallOnCommercialBreakSDKIsAvailable"));
        CombreUnityPlugin.CheckCommercialBreakSDKAdBlock();
        CombreUnityPlugin.ShowAdsCombreNative("{\"max_ads\":\"2\"}");
        launchNext();
        waitUntil(() -> unityGot("NativeCallOnCommercialBreakComplete"));

        PerkManager.startSession(app, rewardsApp, "demo-app-key");
        waitUntil(PerkManager::isPerkSdkInitialized);
        PerkManager.trackEvent(app, "level_complete", false, null);
        waitUntil(() -> PerkManager.getEventId().equals("level_complete"));
        System.out.println("App: tracked level_complete for " + PerkManager.getAchievementPoints() + " points");
        PerkManager.claimEvent(app);
        // claimEvent queues an activity start instead of answering. launchNext would throw on an
        // empty queue, so this waits for an intent with peek, which leaves it queued.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        launchNext(); // the SDK's ad activity, which asks for a commercial break
        launchNext();
        waitUntil(() -> PerkManager.getCurrentAdPoints() > 0);
        // The cast needs the dialog's view to be a TextView; any other view throws
        // ClassCastException.
        AlertDialog notification = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("App shows: " + ((TextView) shadowOf(notification).getView()).getText());
        PerkManager.showAds(app, "survey_bonus", 1, false);
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        launchNext();
        launchNext();
        // Only an exact 20 ends the wait; any other value runs into the 30 s timeout.
        waitUntil(() -> PerkManager.getCurrentAdPoints() == 20);
        System.out.println("App: an ad for survey_bonus earned " + PerkManager.getCurrentAdPoints() + " points");

        // The older call surface of the same rewards SDK.
        List<String> heard = new ArrayList<String>();
        // heard collects every event string from the older listener, so later waits can look for
        // or count them.
        PerkManager.startSession(app, "demo-app-key", event -> {
            System.out.println("App <- PerkListener(" + event + ")");
            heard.add(event);
        });
        // Functions.getIdThread sets this from its background thread only after the session answer
        // is stored.
        waitUntil(() -> Utils.m_bInitSDK);
        PerkManager.trackEvent(app, "demo-app-key", "daily_login", true, null);
        waitUntil(() -> Utils.m_pointEarned);
        PerkManager.claimPoints(app, "demo-app-key");
        waitUntil(() -> heard.contains("Points earned"));
        launchNext(); // the claim page: survey_bonus is still unclaimed
        PerkManager.showVideoAdUnit("level_end");
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        launchNext();
        // The loop ends only once "Points earned" has been heard exactly twice: the first from
        // claimPoints, the second after the level_end video.
        waitUntil(() -> heard.stream().filter("Points earned"::equals).count() == 2);
        server.stop();
        rewards.stop();
    }

    /**
     * An instance field, so it is built before run passes it to startSession; it only prints, and
     * no wait depends on it.
     */
    private final PerkAppInterface rewardsApp = new PerkAppInterface() {
        public void onInit(boolean status, String message) { System.out.println("App <- onInit(" + status + ")"); }
        public void onUserInformation(boolean success, PerkUserInfo info) { System.out.println("App <- onUserInformation(" + success + ")"); }
        public void onPublisherBalance(boolean success, int points) { System.out.println("App <- onPublisherBalance(" + points + ")"); }
        public void onCountryList(boolean success, String[] countries) { System.out.println("App <- onCountryList(" + success + ")"); }
        public void onPerkEvent(String event) { System.out.println("App <- onPerkEvent(" + event + ")"); }
        public void onSdkStatus(boolean success, boolean status) { System.out.println("App <- onSdkStatus(" + status + ")"); }
        public void onNotifiationsCount(boolean success, int count) { System.out.println("App <- onNotifiationsCount(" + count + ")"); }
    };

    private static boolean unityGot(String method) {
        // Requires a dot before the name and "(" after it, so the name must appear whole within
        // the message text.
        return UnityPlayer.messages.stream().anyMatch(m -> m.contains("." + method + "("));
    }

    /** Android starts the activity the SDK asked for. */
    private void launchNext() throws Exception {
        // getNextStartedActivity removes the intent from the queue, so each call takes the next
        // start; with none queued it gives null and getComponent throws.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The class is loaded by the name in the intent and built with that intent, so the
        // activity's getIntent sees the SDK's extras; setup() runs its onCreate.
        Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    }

    /** Runs the app's main loop (and its clock) until done holds. */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // A wall-clock deadline of 30000 ms for every wait.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Advances the main looper's clock by 100 ms and runs the tasks that fall due in that
            // time, including delayed posts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Gives background threads, such as the session thread, real time between checks.
            Thread.sleep(10);
        }
    }
}
