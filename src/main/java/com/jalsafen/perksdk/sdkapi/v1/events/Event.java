package com.jalsafen.perksdk.sdkapi.v1.events;

import android.content.Context;
import android.net.Uri;

import com.jalsafen.perksdk.sdkapi.v1.common.Provider;
import com.jalsafen.perksdk.sdkapi.v1.common.Request;
import com.jalsafen.perksdk.sdkapi.v1.common.RequestListener;

import java.util.ArrayList;

/**
 * A tracked event (what it earns, its text and the waterfalls to earn it with), or a claimed one
 * (its points, whether it is claimed with an ad, and that ad's waterfall).
 */
public class Event {
    public Data data = new Data();

    public static class Data {
        /**
         * These initial values keep the getters non-null when the JSON leaves a field out.
         */
        public String id = "";
        public int points;
        public String text = "";
        public String stub = "";
        /**
         * ad_supported and waterfall come with a claim answer; waterfalls comes with a tracked
         * one.
         */
        public boolean ad_supported;
        public Waterfalls waterfalls = new Waterfalls();
        /**
         * A single list, unlike waterfalls; ClaimEvent keeps it as the claim's ad waterfall.
         */
        public ArrayList<Provider> waterfall = new ArrayList<Provider>();
    }

    public static class Waterfalls {
        public ArrayList<Provider> video = new ArrayList<Provider>();
        public ArrayList<Provider> survey = new ArrayList<Provider>();
    }

    /** Tracks the event. */
    public static void get(Context context, String eventId, RequestListener<Event> listener) {
        // Tracking is a POST, like claim; both send only the URL-encoded event id.
        Request.post("/events/track.json", "event_id=" + Uri.encode(eventId), Event.class, listener);
    }

    public static void claim(Context context, String eventId, RequestListener<Event> listener) {
        Request.post("/events/claim.json", "event_id=" + Uri.encode(eventId), Event.class, listener);
    }

    public String getText() { return data.text; }

    public int getPoints() { return data.points; }

    public String getStub() { return data.stub; }
}
