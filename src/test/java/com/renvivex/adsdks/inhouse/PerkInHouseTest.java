package com.renvivex.adsdks.inhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;

import com.renvivex.BreakHarness;
import com.renvivex.activities.CommercialBreakSDKActivity;

import java.util.Collections;

import org.junit.Test;

/** The in-house ad: its video, end card, closewindow: scheme and click-through. */
public class PerkInHouseTest extends BreakHarness {

    /** Starts a one-ad break of the in-house ad and plays its video to the end. */
    private void playVideo() throws Exception {
        waterfall("default", "inhouse", "", false);
        init();
        PerkInHouse.adViewInHouse = null;
        showBreak(Collections.singletonMap("max_ads", "1"));
        pumpUntil(() -> PerkInHouse.adViewInHouse != null && PerkInHouse.m_webView != null);
        shadowOf(PerkInHouse.adViewInHouse).getOnPreparedListener().onPrepared(null);
    }

    @Test
    public void theEndCardClosesTheAdAsShown() throws Exception {
        playVideo();
        assertEquals(View.GONE, PerkInHouse.m_webView.getVisibility());
        shadowOf(PerkInHouse.adViewInHouse).getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, PerkInHouse.m_webView.getVisibility());

        shadowOf(PerkInHouse.m_webView).getWebViewClient().shouldOverrideUrlLoading(PerkInHouse.m_webView, "closewindow:");
        pumpUntil(() -> events.contains("complete:1-1"));
        assertTrue(events.contains("event:fill:inhouse"));
    }

    @Test
    public void aTapOpensTheClickThroughWithTheApiKey() throws Exception {
        playVideo();
        PerkInHouse.adViewInHouse.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("https://www.adnetwork.example/offer?key=test-key",
                shadowOf(CommercialBreakSDKActivity.m_activity).getNextStartedActivity().getDataString());
    }
}
