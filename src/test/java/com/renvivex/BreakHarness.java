package com.renvivex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.renvivex.activities.CommercialBreakSDKActivity;
import com.renvivex.adsdks.common.CombreAd;
import com.renvivex.callbacks.Interfaces;
import com.renvivex.utils.CommercialBreakSDKUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.AdServer;

/**
 * The host app's side of a break against the ad-server stand-in: what the SDK reports is
 * recorded in {@link #events} as "name" or "name:detail".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BreakHarness {
    protected AdServer server;
    protected Activity host;
    protected final List<String> events = new ArrayList<>();

    protected final Interfaces.CommercialBreakSDKVideoCallback video = new Interfaces.CommercialBreakSDKVideoCallback() {
        public void onCommercialBreakStart() { events.add("start"); }
        public void onCommercialBreakAdStart() { events.add("adStart"); }
        public void onCommercialBreakAdComplete() { events.add("adComplete"); }
        public void onCommercialBreakComplete(int maxAds, int successAds) { events.add("complete:" + maxAds + "-" + successAds); }
    };

    @Before
    public void startServer() throws Exception {
        // The SDK keeps its settings in statics that outlive a test in the same process, so each
        // one is reset here and the addresses point at this test's server.
        server = AdServer.start();
        CommercialBreakSDKUtils.kWaterfall_API_URL = server.apiDomain() + "/waterfalls";
        CommercialBreakSDKUtils.kInHouseAd_API_URL = server.apiDomain() + "/waterfalls/ads.json";
        CommercialBreakSDKUtils.m_placement_id = "default";
        CommercialBreakSDKUtils.m_callbackAdBlock = null;
        // With null params the entry is just "event:name"; otherwise the network is added, e.g.
        // "event:fill:fan".
        CommercialBreakSDKUtils.m_callbackAdEvents = (name, params) -> events.add("event:" + name + (params == null ? "" : ":" + params.get("network")));
        CombreAd.isPreCached = false;
        CombreAd.loadingAd = false;
        CombreAd.showNow = false;
        CombreAd.adStartTime = 0;
        // A plain resumed activity acts as the host app that every SDK call is made from.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() throws InterruptedException {
        // This must run before the server stops, or a queued request would wait on a closed port.
        finishQueuedRequests();
        server.stop();
    }

    /**
     * Lets the requests already queued get their answers before a server stops: AsyncTask runs
     * every request of the process in turn, so one left waiting on a stopped server would hold
     * up the requests of every later test.
     */
    protected static void finishQueuedRequests() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // This task runs only after every task queued before it on the serial executor has
        // finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        if (!done.await(20, TimeUnit.SECONDS)) {
            throw new AssertionError("queued requests timed out");
        }
    }

    /** Makes the placement's waterfall: each entry is name, identifier, cache. */
    protected void waterfall(String placement, Object... entries) throws Exception {
        JSONArray sdks = new JSONArray();
        // Entries are taken three at a time; a count that is not a multiple of three throws. With
        // no entries the placement gets an empty waterfall.
        for (int i = 0; i < entries.length; i += 3) {
            sdks.put(new JSONObject().put("name", entries[i]).put("identifier", entries[i + 1]).put("cache", entries[i + 2]));
        }
        // Replaces any earlier waterfall for the placement, so a test can swap it mid-run; its id
        // is "wf-" plus the placement, e.g. "wf-default".
        server.data.getJSONObject("placements").put(placement, new JSONObject().put("id", "wf-" + placement).put("sdks", sdks));
    }

    protected void init() {
        CommercialBreakSDK.init(host, "test-key", () -> events.add("init"));
        // The init callback comes after the server answers, so the looper is pumped until it has
        // fired.
        pumpUntil(() -> events.contains("init"));
    }

    /** The SDK started with nothing to preload, and an activity for the adapters to post to. */
    protected void startWithoutPreloads() throws Exception {
        waterfall("default");
        init();
        // Set after init, so adapters called directly by a test have an activity to post to
        // without a break being shown.
        CommercialBreakSDKActivity.m_activity = host;
    }

    /** Runs showVideoAd and the activity Android starts for it; returns that activity. */
    protected ActivityController<CommercialBreakSDKActivity> showBreak(Map<String, String> params) {
        CommercialBreakSDK.showVideoAd(params, video);
        // showVideoAd only records the start intent; the activity is built here from it, and the
        // intent is taken off the queue.
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(CommercialBreakSDKActivity.class, intent).setup();
    }

    /** The break's final report, after running it to its end. */
    protected String playBreak(Map<String, String> params) {
        showBreak(params);
        pumpUntil(() -> events.stream().anyMatch(e -> e.startsWith("complete:")));
        // Only the first "complete:" entry is returned.
        return events.stream().filter(e -> e.startsWith("complete:")).findFirst().get();
    }

    /** Runs the main looper, its clock and the background requests until done holds. */
    protected static void pumpUntil(BooleanSupplier done) {
        // The 20 s limit is wall-clock time, separate from the looper clock advanced below.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each pass moves the looper clock 100 ms so delayed tasks fall due, and the short
            // sleep lets background requests post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
