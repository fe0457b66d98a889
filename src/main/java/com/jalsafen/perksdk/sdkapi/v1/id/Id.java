/*
 * Models the answer of the /user.json request: get starts a GET and hands the listener an Id,
 * whose nested Data holds the profile fields that the getters read.
 */
package com.jalsafen.perksdk.sdkapi.v1.id;

import android.content.Context;

import com.jalsafen.perksdk.sdkapi.v1.common.Request;
import com.jalsafen.perksdk.sdkapi.v1.common.RequestListener;

/**
 * The logged-in user, for the stored access token.
 */
public class Id {
    /**
     * Starts as an empty Data, so the getters of an Id that was never filled return null strings
     * and zero points rather than throwing.
     */
    public Data data = new Data();

    public static class Data {
        public String id;
        public String email;
        public String first_name;
        public String last_name;
        public int available_points;
        public int pending_points;
        public String profile_image;
    }

    public static void get(Context context, RequestListener<Id> listener) {
        Request.get("/user.json", "", Id.class, listener);
    }

    public String getId() { return data.id; }

    public String getEmail() { return data.email; }

    public String getFirstName() { return data.first_name; }

    public String getLastName() { return data.last_name; }

    public int getAvailablePoints() { return data.available_points; }

    public int getPendingPoints() { return data.pending_points; }

    public String getProfileImage() { return data.profile_image; }
}
