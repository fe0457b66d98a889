/*
 * Flips the device's SDK status with a POST to /status/toggle.json; the listener gets a Status
 * whose Data.status carries the boolean from the answer.
 */
package com.jalsafen.perksdk.sdkapi.v1.status;

import android.content.Context;

import com.jalsafen.perksdk.sdkapi.v1.common.Request;
import com.jalsafen.perksdk.sdkapi.v1.common.RequestListener;

/**
 * The SDK's on/off status for this device.
 */
public class Status {
    public Data data = new Data();

    public static class Data {
        public boolean status;
    }

    public static void toggle(Context context, RequestListener<Status> listener) {
        Request.post("/status/toggle.json", "", Status.class, listener);
    }
}
