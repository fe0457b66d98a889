/*
 * Drives the in-house ad through one-ad breaks under Robolectric and checks what the break
 * reports. Playback is stood in for by firing the shadows' listeners by hand: prepared, completion
 * and error on the video view, and surfaceCreated and an error on the cached media player. The
 * ad's views and player sit in static fields of PerkInHouse, so each test clears them first and
 * then pumps until fresh ones appear.
 */
package com.renvivex.adsdks.inhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.renvivex.BreakHarness;
import com.renvivex.activities.CommercialBreakSDKActivity;
import com.renvivex.adsdks.common.CombreAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/** The in-house ad: its video, end card, closewindow: scheme and click-through. */
public class PerkInHouseTest extends BreakHarness {

    /** Starts a one-ad break of the in-house ad and plays its video to the end. */
    private void playVideo() throws Exception {
        waterfall("default", "inhouse", "", false);
        init();
        // Cleared so that the wait below sees the view this break creates, not one a previous test
        // left in the static field.
        PerkInHouse.adViewInHouse = null;
        showBreak(Collections.singletonMap("max_ads", "1"));
        pumpUntil(() -> PerkInHouse.adViewInHouse != null && PerkInHouse.m_webView != null);
        // Robolectric plays no media, so the prepared callback is fired by hand, as a real
        // VideoView would fire it once the clip loads.
        shadowOf(PerkInHouse.adViewInHouse).getOnPreparedListener().onPrepared(null);
    }

    @Test
    public void theEndCardClosesTheAdAsShown() throws Exception {
        playVideo();
        // The end card stays hidden while the video plays, and completion is what brings it up.
        assertEquals(View.GONE, PerkInHouse.m_webView.getVisibility());
        shadowOf(PerkInHouse.adViewInHouse).getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, PerkInHouse.m_webView.getVisibility());

        // The end card asks to close the ad by loading the closewindow: URL through the web view's
        // client.
        shadowOf(PerkInHouse.m_webView).getWebViewClient().shouldOverrideUrlLoading(PerkInHouse.m_webView, "closewindow:");
        pumpUntil(() -> events.contains("complete:1-1"));
        assertTrue(events.contains("event:fill:inhouse"));
    }

    @Test
    public void aTapOpensTheClickThroughWithTheApiKey() throws Exception {
        playVideo();
        // A single ACTION_DOWN on the video view is enough to start the click-through, and the
        // started intent's URL carries the test API key as its key parameter.
        PerkInHouse.adViewInHouse.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("https://www.adnetwork.example/offer?key=test-key",
                shadowOf(CommercialBreakSDKActivity.m_activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aVideoErrorEndsTheAdOnceAsNotShown() throws Exception {
        // An empty end_card in the served ad data takes the path that has no end card.
        server.data.getJSONObject("ad").put("end_card", "");
        waterfall("default", "inhouse", "", false);
        init();
        PerkInHouse.adViewInHouse = null;
        showBreak(Collections.singletonMap("max_ads", "1"));
        pumpUntil(() -> PerkInHouse.adViewInHouse != null);
        // VideoView's part: an error that is not handled is followed by completion.
        ShadowVideoView video = shadowOf(PerkInHouse.adViewInHouse);
        if (!video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)) {
            video.getOnCompletionListener().onCompletion(null);
        }
        pumpUntil(() -> events.contains("complete:1-0"));
        assertFalse(events.contains("event:fill:inhouse"));
    }

    @Test
    public void aBackgroundRequestPreparesTheCachedPlayerThatShowAdPlays() throws Exception {
        startWithoutPreloads();
        RelativeLayout layout = new RelativeLayout(host);
        CombreAd.m_parentView = layout;
        PerkInHouse.adViewInHouse = null;
        PerkInHouse.mediaPlayer = null;
        // The request runs in the background, so the test waits for either field to be set and
        // then expects only the media player, not a video view.
        PerkInHouse.requestAd("", "");
        pumpUntil(() -> PerkInHouse.mediaPlayer != null || PerkInHouse.adViewInHouse != null);
        assertNull(PerkInHouse.adViewInHouse);
        MediaPlayer first = PerkInHouse.mediaPlayer;
        // A second request replaces the cached player, and the first one must be released, which
        // Robolectric records as the END state.
        PerkInHouse.requestAd("", "");
        pumpUntil(() -> PerkInHouse.mediaPlayer != first);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        // The surface's and the media player's part: the surface is created and the video prepares.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PerkInHouse.m_video), new ShadowMediaPlayer.MediaInfo(1000, 0));
        for (SurfaceHolder.Callback callback : shadowOf(PerkInHouse.vidSurface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(PerkInHouse.vidHolder);
        }
        pumpUntil(() -> CombreAd.isPreCached);
        List<Boolean> shown = new ArrayList<>();
        PerkInHouse.showAd(layout, "", "", 0, shown::add);
        assertTrue(PerkInHouse.mediaPlayer.isPlaying());

        WebView endCard = PerkInHouse.m_webView;
        // An error during playback must hide the end card, report nothing to the show callback and
        // take the video surface out of the layout, where indexOfChild then gives -1.
        shadowOf(PerkInHouse.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(View.GONE, endCard.getVisibility());
        assertTrue(shown.isEmpty());
        assertEquals(-1, layout.indexOfChild(PerkInHouse.vidSurface));
    }
}
