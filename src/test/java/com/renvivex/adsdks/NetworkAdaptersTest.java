package com.renvivex.adsdks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvivex.BreakHarness;
import com.renvivex.adsdks.common.CombreAd;
import com.renvivex.adsdks.yume.PerkYumeAd;

import java.util.Collections;

import org.junit.Test;

/**
 * Each network through a one-entry break: cached (preloaded at init, then shown) and direct.
 */
public class NetworkAdaptersTest extends BreakHarness {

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
}
