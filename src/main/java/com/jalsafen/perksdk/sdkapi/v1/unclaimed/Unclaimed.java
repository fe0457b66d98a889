/*
 * Asks /unclaimed.json with a GET for the waiting count; the listener reads it from the returned
 * Unclaimed's Data.unclaimed_events, which is zero until filled.
 */
package com.jalsafen.perksdk.sdkapi.v1.unclaimed;

import android.content.Context;

import com.jalsafen.perksdk.sdkapi.v1.common.Request;
import com.jalsafen.perksdk.sdkapi.v1.common.RequestListener;

/**
 * How many tracked events wait to be claimed.
 */
public class Unclaimed {
    public Data data = new Data();

    public static class Data {
        public int unclaimed_events;
    }

    public static void get(Context context, RequestListener<Unclaimed> listener) {
        Request.get("/unclaimed.json", "", Unclaimed.class, listener);
    }
}
