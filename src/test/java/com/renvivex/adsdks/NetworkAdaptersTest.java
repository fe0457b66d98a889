/*
 * Runs each supported network through a one-entry break, once cached and once direct. It also
 * covers adapter paths a normal break does not reach: loading into a given layout, requesting
 * again after a failed preload, showing before a load finishes, and a failed preload after a shown
 * ad. YuMe's init, clean-up and de-init cycle is covered too. startWithoutPreloads sets an empty
 * default waterfall and the activity the adapters post to, so the adapters' static methods can be
 * called directly. Their results come through a boolean callback that is true when the ad was
 * shown.
 */
package com.renvivex.adsdks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.liverail.library.AdView;
import com.renvivex.BreakHarness;
import com.renvivex.adsdks.aerserv.PerkAerservAd;
import com.renvivex.adsdks.common.CombreAd;
import com.renvivex.adsdks.ima.PerkIMAAd;
import com.renvivex.adsdks.liverail.PerkLiverailAd;
import com.renvivex.adsdks.rhythm.PerkRhythmAd;
import com.renvivex.adsdks.yume.PerkYumeAd;
import com.renvivex.adsdks.yume.YuMeInterface;
import com.yume.android.sdk.YuMeAdBlockType;
import com.yume.android.sdk.YuMeAdEvent;
import com.yume.android.sdk.YuMeAdStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Each network through a one-entry break: cached (preloaded at init, then shown) and direct.
 */
public class NetworkAdaptersTest extends BreakHarness {

    /**
     * A cached entry must be preloaded before the break starts. YuMe shows this through
     * PerkYumeAd.isAdAvailable, the others through CombreAd.isPreCached.
     */
    private void assertPlays(String network, boolean cached) throws Exception {
        waterfall("default", network, network + "-id", cached);
        init();
        if (cached) {
            pumpUntil(() -> network.equals("yume") ? PerkYumeAd.isAdAvailable() : CombreAd.isPreCached);
        }
        assertEquals("complete:1-1", playBreak(Collections.singletonMap("max_ads", "1")));
        assertTrue(events.contains("event:fill:" + network));
    }

    @Test public void aerservCached() throws Exception { assertPlays("aerserv", true); }
    @Test public void aerservDirect() throws Exception { assertPlays("aerserv", false); }
    @Test public void imaCached() throws Exception { assertPlays("ima", true); }
    @Test public void imaDirect() throws Exception { assertPlays("ima", false); }
    @Test public void tremorCached() throws Exception { assertPlays("tremor", true); }
    @Test public void tremorDirect() throws Exception { assertPlays("tremor", false); }
    @Test public void rhythmCached() throws Exception { assertPlays("rhythm", true); }
    @Test public void rhythmDirect() throws Exception { assertPlays("rhythm", false); }
    @Test public void adcolonyCached() throws Exception { assertPlays("adcolony", true); }
    @Test public void adcolonyDirect() throws Exception { assertPlays("adcolony", false); }
    @Test public void fanCached() throws Exception { assertPlays("fan", true); }
    @Test public void fanDirect() throws Exception { assertPlays("fan", false); }
    @Test public void yumeCached() throws Exception { assertPlays("yume", true); }
    @Test public void yumeDirect() throws Exception { assertPlays("yume", false); }
    @Test public void liverailCached() throws Exception { assertPlays("liverail", true); }
    @Test public void liverailDirect() throws Exception { assertPlays("liverail", false); }
    @Test public void spotxCached() throws Exception { assertPlays("spotx", true); }
    @Test public void spotxDirect() throws Exception { assertPlays("spotx", false); }

    @Test
    public void liverailPlaysAnAdItHadToLoadInTheGivenLayoutThenLoadsAgain() throws Exception {
        startWithoutPreloads();
        List<View> added = new ArrayList<>();
        // Records each child added to the layout, so the test can check that the LiveRail AdView
        // was put into this layout.
        RelativeLayout layout = new RelativeLayout(host) {
            @Override
            public void onViewAdded(View child) { added.add(child); }
        };
        List<Boolean> shown = new ArrayList<>();
        PerkLiverailAd.showAd(layout, "liverail-1", "", 0, shown::add);
        pumpUntil(() -> !shown.isEmpty());
        assertEquals(List.of(true), shown);
        assertTrue(added.get(0) instanceof AdView);
        // After the ad is shown, isAdAvailable must start a new load, seen as isPreCached turning
        // true.
        PerkLiverailAd.isAdAvailable();
        pumpUntil(() -> CombreAd.isPreCached);
    }

    @Test
    public void afterAFailedPreloadIsAdAvailableRequestsAgain() throws Exception {
        startWithoutPreloads();
        // An empty identifier makes the preload fail. isAdAvailable with a real identifier must
        // then request again. isPreCached is reset before the same check runs for liverail.
        PerkAerservAd.requestAd("", "");
        shadowOf(Looper.getMainLooper()).idle();
        CombreAd.adIdentifier = "aerserv-1";
        PerkAerservAd.isAdAvailable();
        pumpUntil(() -> CombreAd.isPreCached);

        CombreAd.isPreCached = false;
        PerkLiverailAd.requestAd("", "");
        shadowOf(Looper.getMainLooper()).idle();
        CombreAd.adIdentifier = "liverail-1";
        PerkLiverailAd.isAdAvailable();
        pumpUntil(() -> CombreAd.isPreCached);
    }

    @Test
    public void rhythmPlaysAnAdShownBeforeItsRequestLoaded() throws Exception {
        startWithoutPreloads();
        List<Boolean> shown = new ArrayList<>();
        // showAd is called right after requestAd, before the load can finish, and the ad must
        // still play.
        PerkRhythmAd.requestAd("rhythm-1", "");
        PerkRhythmAd.showAd("rhythm-1", "", 0, shown::add);
        pumpUntil(() -> !shown.isEmpty());
        assertEquals(List.of(true), shown);
    }

    @Test
    public void aFailedImaPreloadIsNotReportedToTheLastAd() throws Exception {
        startWithoutPreloads();
        List<Boolean> shown = new ArrayList<>();
        // The IMA ad reports true. The later failed preload must not report false to that ad's
        // callback, so the list stays [true].
        PerkIMAAd.startAd(new RelativeLayout(host), "ima-1", "", 0, shown::add);
        pumpUntil(() -> !shown.isEmpty());
        PerkIMAAd.requestAd("", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true), shown);
    }

    @Test
    public void yumeInitsAgainAfterCleanUpAndFailsAfterDeInit() throws Exception {
        waterfall("default", "yume", "yume-id", false);
        init();
        Map<String, String> oneAd = Collections.singletonMap("max_ads", "1");
        assertEquals("complete:1-1", playBreak(oneAd));
        // After cleanUp, a second break inits YuMe again and plays. After deInitYuMeSDK, pauseAd
        // and resumeAd must not throw, and the next break fails with 1-0.
        YuMeInterface.getYuMeInterface().cleanUp();
        events.clear();
        assertEquals("complete:1-1", playBreak(oneAd));

        YuMeInterface yume = YuMeInterface.getYuMeInterface();
        yume.deInitYuMeSDK();
        yume.pauseAd();
        yume.resumeAd();
        events.clear();
        assertEquals("complete:1-0", playBreak(oneAd));
        yume.cleanUp();
    }

    @Test
    public void aYumeAdThatIsNotReadyEndsAsNotShown() {
        // In streaming mode, an AD_NOT_READY event from the listener reports false straight to
        // CombreAd.adCallback, before the call returns.
        List<Boolean> shown = new ArrayList<>();
        CombreAd.adCallback = shown::add;
        PerkYumeAd.m_bIsFromStreamingMode = true;
        YuMeInterface.getYuMeInterface().YuMeApp_EventListener(YuMeAdBlockType.PREROLL, YuMeAdEvent.AD_NOT_READY, YuMeAdStatus.CACHED_AD_EXPIRED);
        assertEquals(List.of(false), shown);
    }
}
