package com.jalsafen.perksdk.sdkads;

import android.app.Activity;

import com.jalsafen.perksdk.sdkevents.ClaimEvent;
import com.jalsafen.perksdk.sdkevents.TrackEvent;

/**
 * What the SDK's ad activities share: the event the next ad is watched for, set just before the
 * activity starts, and its report once the ad was watched.
 */
public class AdEventActivity extends Activity {
    /** Set when the ad was asked for from the portal's watch link. */
    public static boolean m_bFromWatch;
    /**
     * Static, so these outlive the activity and stay set for the next ad until setEvents replaces
     * them.
     */
    protected static ClaimEvent claimEvent;
    protected static TrackEvent trackEvent;

    /**
     * Whether only ads are shown is told by which event setEvents gets; passive play changes
     * nothing in these activities.
     */
    public static void setAdOptions(boolean isOnlyAds, boolean isFromPortal, boolean isPassive) {
        // isOnlyAds and isPassive are not stored; only the portal flag is kept.
        m_bFromWatch = isFromPortal;
    }

    /** The event the ad is watched for: a claimed one, or (with only ads) a tracked one. */
    public static void setEvents(ClaimEvent claim, TrackEvent track) {
        claimEvent = claim;
        trackEvent = track;
    }

    /** Reports the watched ad to its event. */
    protected static void adWatched() {
        // A claim event wins when both are set; with neither set, the watched ad goes unreported.
        if (claimEvent != null) {
            claimEvent.adWatched();
        } else if (trackEvent != null) {
            trackEvent.adWatched();
        }
    }
}
