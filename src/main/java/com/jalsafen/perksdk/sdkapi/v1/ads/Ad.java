package com.jalsafen.perksdk.sdkapi.v1.ads;

import android.content.Context;
import android.net.Uri;

import com.jalsafen.perksdk.sdkapi.v1.common.Request;
import com.jalsafen.perksdk.sdkapi.v1.common.RequestListener;

/**
 * Reports an ad (or survey) watched for an event; the answer holds the points it earned.
 */
public class Ad {
    public Data data = new Data();

    public static class Data {
        public String event_id;
        public String ad_source;
        public int points;
    }

    /**
     * Both values are URL-encoded, so an id or source containing & or = cannot break the request
     * body.
     */
    public static void end(Context context, String eventId, String adSource, RequestListener<Ad> listener) {
        Request.post("/ads/end.json", "event_id=" + Uri.encode(eventId) + "&ad_source=" + Uri.encode(adSource), Ad.class, listener);
    }
}
