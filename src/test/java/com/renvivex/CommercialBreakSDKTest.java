/*
 * Tests the public CommercialBreakSDK entry points against the ad server that BreakHarness starts.
 * They cover init, placement switching, availability and cache queries, the ad-block callback, the
 * request timeout, debug logging and the ad-type lookup. Most tests write a placement's waterfall
 * and then call init(), which waits until the init callback fires. Answers come back through
 * callbacks, so they are collected into a list and pumped for. The SDK's reports land in events as
 * "event:name" or "event:name:network", so the tests can check their order as well as their
 * presence.
 */
package com.renvivex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.jirbo.adcolony.AdColonyFullscreen;
import com.renvivex.adsdks.common.CBSConstants;
import com.renvivex.adsdks.common.CombreAd;
import com.renvivex.adsdks.tremor.PerkTremorAd;
import com.renvivex.utils.CommercialBreakSDKUtils;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class CommercialBreakSDKTest extends BreakHarness {

    @Test
    public void initReportsAndPreloadsCachedNetworks() throws Exception {
        // A cached tremor entry is preloaded right after init, which is seen as
        // CombreAd.isPreCached turning true.
        waterfall("default", "tremor", "tremor-app", true);
        init();
        assertTrue(events.contains("event:init"));
        pumpUntil(() -> CombreAd.isPreCached);
    }

    @Test
    public void showVideoAdPlaysTheWholeBreak() throws Exception {
        waterfall("default", "fan", "fan-1", false);
        init();
        assertEquals("complete:2-2", playBreak(Collections.singletonMap("max_ads", "2")));
        // subList(2, ...) skips the two entries that init leaves behind. Each of the two ads then
        // reports inventory, adStart, fill and adComplete in that order, and the break ends with 2
        // slots, 2 filled.
        assertEquals(List.of("start", "event:inventory", "adStart", "event:fill:fan", "adComplete",
                "event:inventory", "adStart", "event:fill:fan", "adComplete", "complete:2-2"), events.subList(2, events.size()));
    }

    @Test
    public void availabilityAndCacheFollowTheWaterfall() throws Exception {
        List<Boolean> answers = new ArrayList<>();
        waterfall("default", "tremor", "tremor-app", true);
        init();
        pumpUntil(() -> CombreAd.isPreCached);
        // The cached entry is already preloaded, so both the cache question and the availability
        // question answer true.
        CommercialBreakSDK.isCommercialBreakAdCached(answers::add);
        CommercialBreakSDK.isCommercialBreakAvailable(answers::add);
        pumpUntil(() -> answers.size() == 2);
        assertEquals(List.of(true, true), answers);

        answers.clear();
        // An uncached fan entry makes the cache answer false while the placement stays available.
        // The two calls are pumped one at a time so their answers land in a known order.
        waterfall("default", "fan", "fan-1", false);
        CommercialBreakSDK.isCommercialBreakAdCached(answers::add);
        pumpUntil(() -> answers.size() == 1);
        CommercialBreakSDK.isCommercialBreakAvailable(answers::add);
        pumpUntil(() -> answers.size() == 2);
        assertEquals(List.of(false, true), answers);
    }

    @Test
    public void unknownPlacementIsNotAvailable() throws Exception {
        List<Boolean> answers = new ArrayList<>();
        init();
        // The server holds no waterfall for "nowhere", so availability answers false.
        CommercialBreakSDKUtils.m_placement_id = "nowhere";
        CommercialBreakSDK.isCommercialBreakAvailable(answers::add);
        pumpUntil(() -> answers.size() == 1);
        assertFalse(answers.get(0));
    }

    @Test
    public void setPlacementFetchesThatWaterfall() throws Exception {
        init();
        waterfall("level_end", "tremor", "tremor-app", true);
        CommercialBreakSDK.setPlacement("level_end");
        assertEquals("level_end", CommercialBreakSDKUtils.m_placement_id);
        pumpUntil(() -> CombreAd.isPreCached);
        // An empty placement name falls back to "default".
        CommercialBreakSDK.setPlacement("");
        assertEquals("default", CommercialBreakSDKUtils.m_placement_id);
    }

    @Test
    public void adBlockIsReportedWhenAnAdActivityIsMissing() throws Exception {
        waterfall("default", "adcolony", "", false);
        init();
        // With AdColony's fullscreen activity removed from the package manager, the adcolony entry
        // cannot show. Its one slot goes unfilled (1-0) and the ad-block callback fires.
        shadowOf(host.getPackageManager()).removeActivity(new ComponentName(host, AdColonyFullscreen.class));
        CommercialBreakSDK.setCommercialBreakSDKAdBlockCallback(() -> events.add("adblock"));
        assertEquals("complete:1-0", playBreak(Collections.singletonMap("max_ads", "1")));
        assertTrue(events.contains("adblock"));
    }

    @Test
    public void requestTimeoutEndsAStalledRequest() throws Exception {
        // The socket binds a port but never answers, so the waterfall request stalls until the
        // timeout of 1 ends it and availability answers false.
        try (ServerSocket silent = new ServerSocket(0)) {
            CommercialBreakSDKUtils.kWaterfall_API_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/v1/waterfalls";
            CommercialBreakSDK.setCommercialBreakSDKRequestTimeout(1);
            List<Boolean> answers = new ArrayList<>();
            CommercialBreakSDK.isCommercialBreakAvailable(answers::add);
            pumpUntil(() -> answers.size() == 1);
            assertFalse(answers.get(0));
        } finally {
            // The timeout flag is static, so it is cleared here; otherwise later tests would keep
            // the short timeout.
            CommercialBreakSDKUtils.m_bIsRequestTimeoutSet = false;
        }
    }

    @Test
    public void debugTurnsTheLogOnAndOff() {
        // A null callback is passed because only the log lines under the tag "CBS" are checked,
        // with debug on and then off.
        CommercialBreakSDK.setDebug(true);
        CommercialBreakSDK.isCommercialBreakAvailable(null);
        assertFalse(ShadowLog.getLogsForTag("CBS").isEmpty());
        ShadowLog.clear();
        CommercialBreakSDK.setDebug(false);
        CommercialBreakSDK.isCommercialBreakAvailable(null);
        assertTrue(ShadowLog.getLogsForTag("CBS").isEmpty());
    }

    @Test
    public void getadClassAnswersEachTypeWithItsOwnClass() {
        // initClasses fills the lookup that getadClass reads, so it runs first.
        CommercialBreakSDK.initClasses();
        assertEquals(PerkTremorAd.class, CommercialBreakSDK.getadClass(CBSConstants.tremorAd).adClass);
        assertEquals("PerkTremorAd", CommercialBreakSDK.getadClass(CBSConstants.tremorAd).adClassType);
        String[] types = {CBSConstants.liverailAd, CBSConstants.fanAd, CBSConstants.spotxAd, CBSConstants.imaAd,
                CBSConstants.aerservAd, CBSConstants.adcolonyAd, CBSConstants.tremorAd, CBSConstants.yumeAd,
                CBSConstants.rhythmAd, CBSConstants.inhouseAd};
        // Each known type must have its own class: put returns the type already stored for a
        // repeated class, and assertNull then fails. An unknown type gives null.
        Map<Class, String> seen = new HashMap<>();
        for (String type : types) {
            assertNotNull(type, CommercialBreakSDK.getadClass(type));
            assertNull(type, seen.put(CommercialBreakSDK.getadClass(type).adClass, type));
        }
        assertNull(CommercialBreakSDK.getadClass("unknown"));
    }
}
