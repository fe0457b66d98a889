/*
 * Fetches the publisher's balance from /publisher.json with a GET; getPoints reads it from the
 * nested Data, which starts empty, so the balance reads zero until it is filled.
 */
package com.jalsafen.perksdk.sdkapi.v1.publisher;

import android.content.Context;

import com.jalsafen.perksdk.sdkapi.v1.common.Request;
import com.jalsafen.perksdk.sdkapi.v1.common.RequestListener;

/**
 * The publisher's point balance.
 */
public class Publisher {
    public Data data = new Data();

    public static class Data {
        public int points;
    }

    public static void get(Context context, RequestListener<Publisher> listener) {
        Request.get("/publisher.json", "", Publisher.class, listener);
    }

    public int getPoints() {
        return data.points;
    }
}
