package com.jalsafen.perksdk.sdkevents;

import android.content.Context;

/**
 * Makes the events the SDK tracks and claims.
 */
public class PerkSDKEventManager {

    /**
     * Each call makes a new event; nothing is cached, so actions set on one event don't carry over
     * to the next.
     */
    public static TrackEvent getTrackEvent(Context context, String eventId) {
        return new TrackEvent(context, eventId);
    }

    public static ClaimEvent getClaimEvent(Context context, String eventId) {
        return new ClaimEvent(context, eventId);
    }

    /** A claim event with no event id: ads watched from the portal itself. */
    public static ClaimEvent getEmptyClaimEvent(Context context) {
        return new ClaimEvent(context, "");
    }
}
