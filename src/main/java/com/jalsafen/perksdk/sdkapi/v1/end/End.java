package com.jalsafen.perksdk.sdkapi.v1.end;

import android.content.Context;
import android.net.Uri;

import com.jalsafen.perksdk.sdkapi.v1.common.Request;
import com.jalsafen.perksdk.sdkapi.v1.common.RequestListener;

/**
 * Ends a claimed event without an ad; the answer holds the points it earned.
 */
public class End {
    public Data data = new Data();

    public static class Data {
        public String id;
        public int points;
    }

    /**
     * adSource is sent even though no ad was shown; it is URL-encoded like the id.
     */
    public static void end(Context context, String eventId, String adSource, RequestListener<End> listener) {
        Request.post("/events/end.json", "event_id=" + Uri.encode(eventId) + "&ad_source=" + Uri.encode(adSource), End.class, listener);
    }
}
