/*
 * Claims one event through Event.claim: on success it copies the answer's ad flag and waterfall
 * into fields and then runs the success action, so that action can read them; on failure it goes
 * through the base failure path.
 */
package com.jalsafen.perksdk.sdkevents;

import android.content.Context;

import com.jalsafen.perksdk.sdkapi.v1.common.Provider;
import com.jalsafen.perksdk.sdkapi.v1.common.RequestListener;
import com.jalsafen.perksdk.sdkapi.v1.events.Event;

import java.util.ArrayList;

/**
 * Claims a tracked event; the answer says whether it is claimed with an ad, and from which
 * waterfall.
 */
public class ClaimEvent extends PerkSDKEvent<ClaimEvent> {
    private boolean adSupported;
    /**
     * Empty until a claim succeeds; after that it is the answer's own list, not a copy.
     */
    private ArrayList<Provider> waterfall = new ArrayList<Provider>();

    ClaimEvent(Context context, String id) {
        super(context, id);
    }

    public boolean isAdSupported() { return adSupported; }

    public ArrayList<Provider> getWaterfall() { return waterfall; }

    public void claim() {
        Event.claim(context, getId(), new RequestListener<Event>() {
            @Override
            public void success(Event model) {
                adSupported = model.data.ad_supported;
                waterfall = model.data.waterfall;
                succeeded();
            }

            @Override
            public void failure(String error) {
                failed(error);
            }
        });
    }
}
