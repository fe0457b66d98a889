/*
 * Plays breaks through CommercialBreakSDKActivity and checks how its slots get filled. A failing
 * network hands its slot to the next waterfall entry, and a slot that no network fills still
 * counts as used. Settings from the init response supply what the params leave out. The tests also
 * cover failures reported off the main thread, a break with no video callback, the minimum ad
 * duration and the close prompt shown between ads. The main check is the "complete:max-success"
 * report, where max is the number of slots and success the number filled.
 */
package com.renvivex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.renvivex.BreakHarness;
import com.renvivex.CommercialBreakSDK;
import com.renvivex.adsdks.AdSDKCallback;
import com.renvivex.adsdks.common.CombreAd;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The rules a break rests on: hand-on, slots, settings, the close prompt, minimum duration. */
public class CommercialBreakSDKActivityTest extends BreakHarness {

    @Test
    public void aFailingNetworkHandsOnToTheNext() throws Exception {
        // aerserv has an empty identifier and fails, so rhythm fills the single slot.
        waterfall("default", "aerserv", "", false, "rhythm", "rhythm-1", false);
        init();
        assertEquals("complete:1-1", playBreak(Collections.singletonMap("max_ads", "1")));
        assertTrue(events.contains("event:fill:rhythm"));
    }

    @Test
    public void whenEveryNetworkFailsEachSlotIsUsedUp() throws Exception {
        // Both entries fail, so both slots are used up with no success and no adComplete.
        waterfall("default", "fan", "", false, "tremor", "", false);
        init();
        assertEquals("complete:2-0", playBreak(Collections.singletonMap("max_ads", "2")));
        assertFalse(events.contains("adComplete"));
    }

    @Test
    public void networksFailingOnABackgroundThreadHandOnToTheEnd() throws Exception {
        waterfall("default", "inhouse", "", false, "inhouse", "", false);
        init();
        // Clearing adCallback lets the loop see each network register its own callback. Each of
        // the two inhouse entries reports failure from a separate thread, which is joined before
        // the next. The break must move on to the second entry and then finish once the main
        // looper is idled.
        CombreAd.adCallback = null;
        showBreak(Collections.singletonMap("max_ads", "1"));
        for (int i = 0; i < 2; i++) {
            pumpUntil(() -> CombreAd.adCallback != null);
            AdSDKCallback network = CombreAd.adCallback;
            CombreAd.adCallback = null;
            Thread thread = new Thread(() -> network.onAdFinished(false));
            thread.start();
            thread.join();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.contains("complete:1-0"));
    }

    @Test
    public void aBreakWithoutAVideoCallbackPlaysToItsEnd() throws Exception {
        waterfall("default", "fan", "fan-1", false);
        init();
        // With no video callback, the break still runs and its reports still reach the ad-event
        // callback.
        CommercialBreakSDK.showVideoAd(Collections.singletonMap("max_ads", "1"), null);
        CommercialBreakSDKActivity activity = Robolectric.buildActivity(CommercialBreakSDKActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        pumpUntil(activity::isFinishing);
        assertTrue(events.contains("event:fill:fan"));
    }

    @Test
    public void aPlacementTheServerDoesNotKnowEndsTheBreak() throws Exception {
        // The countdown screen is off. "bar_typo" has no waterfall on the server, so both slots
        // end unfilled: 2-0.
        server.data.getJSONObject("init").put("show_countdown_screen", false);
        init();
        assertEquals("complete:2-0", playBreak(Map.of("max_ads", "2", "placement_name", "bar_typo")));
    }

    @Test
    public void initSettingsGiveTheDefaults() throws Exception {
        // The params are null, so init's max_ads of 3 sets three slots. With the countdown turned
        // off, no timer is made and the countdown view stays gone.
        server.data.getJSONObject("init").put("max_ads", 3).put("show_countdown_screen", false);
        waterfall("default", "fan", "fan-1", false);
        init();
        CommercialBreakSDKActivity activity = showBreak(null).get();
        pumpUntil(() -> events.stream().anyMatch(e -> e.startsWith("complete:")));
        assertTrue(events.contains("complete:3-3"));
        assertNull(activity.m_countDownTimer);
        assertEquals(View.GONE, activity.viewCountDown.getVisibility());
    }

    @Test
    public void anAdShorterThanItsMinimumCountsAsNotShown() throws Exception {
        assertShortAdHandsOnToFan("tremor");
    }

    @Test
    public void aDirectRhythmAdShorterThanItsMinimumCountsAsNotShown() throws Exception {
        assertShortAdHandsOnToFan("rhythm");
    }

    /** The network's instant ad, with a 5 s minimum, counts as not shown and fan fills the slot. */
    private void assertShortAdHandsOnToFan(String network) throws Exception {
        waterfall("default", network, network + "-1", false, "fan", "fan-1", false);
        // The first entry gets a 5 s minimum. Its ad ends at once, so it counts as not shown and
        // fan fills the slot.
        server.data.getJSONObject("placements").getJSONObject("default").getJSONArray("sdks").getJSONObject(0).put("ad_duration_min", 5);
        init();
        assertEquals("complete:1-1", playBreak(Collections.singletonMap("max_ads", "1")));
        assertTrue(events.contains("event:fill:fan"));
        assertFalse(events.contains("event:fill:" + network));
    }

    @Test
    public void theClosePromptContinuesOrEndsTheBreak() throws Exception {
        waterfall("default", "fan", "fan-1", false);
        init();
        // Three slots with a close button; the prompt appears while the countdown view shows
        // between ads.
        Map<String, String> params = Map.of("max_ads", "3", "close_button", "true");
        CommercialBreakSDKActivity activity = showBreak(params).get();
        pumpUntil(() -> activity.viewCountDown.getVisibility() == View.VISIBLE);

        // The positive button continues the break, so the next ad plays and completes.
        activity.viewCloseCommercialBreak.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pumpUntil(() -> events.contains("adComplete"));

        pumpUntil(() -> activity.viewCountDown.getVisibility() == View.VISIBLE);
        activity.viewCloseCommercialBreak.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        pumpUntil(() -> events.stream().anyMatch(e -> e.startsWith("complete:")));
        assertTrue(events.contains("complete:3-1"));
        assertTrue(activity.isFinishing());
    }
}
