/*
 * Models the answer of /init.json: get fetches it with a GET, and the nested Data holds the app's
 * SDK id, the two flags, the passive countdown and one provider list for each waterfall.
 */
package com.jalsafen.perksdk.sdkapi.v1.init;

import android.content.Context;

import com.jalsafen.perksdk.sdkapi.v1.common.Provider;
import com.jalsafen.perksdk.sdkapi.v1.common.Request;
import com.jalsafen.perksdk.sdkapi.v1.common.RequestListener;

import java.util.ArrayList;

/**
 * The SDK's settings for this app: status, passive play and the four waterfalls.
 */
public class Init {
    public Data data = new Data();

    /**
     * The id and all four lists start non-null (an empty string and empty lists), so a bare Init,
     * such as DummyInit, reads as disabled with nothing to show.
     */
    public static class Data {
        public String sdk_id = "";
        public boolean sdk_enabled;
        public boolean passive_play_enabled;
        public int passive_countdown_seconds;
        public Waterfalls waterfalls = new Waterfalls();
    }

    public static class Waterfalls {
        public ArrayList<Provider> video = new ArrayList<Provider>();
        public ArrayList<Provider> notification = new ArrayList<Provider>();
        public ArrayList<Provider> survey = new ArrayList<Provider>();
        public ArrayList<Provider> display = new ArrayList<Provider>();
    }

    public static void get(Context context, RequestListener<Init> listener) {
        Request.get("/init.json", "", Init.class, listener);
    }

    public boolean isSdkEnabled() {
        return data.sdk_enabled;
    }
}
