/*
 * Fetches country codes with a GET to /countries.json that carries only the common parameters.
 * data and countries start non-null, so getCountries gives an empty array when the answer omits
 * them.
 */
package com.jalsafen.perksdk.sdkapi.v1.country;

import android.content.Context;

import com.jalsafen.perksdk.sdkapi.v1.common.Request;
import com.jalsafen.perksdk.sdkapi.v1.common.RequestListener;

/**
 * The countries the rewards are available in, as country codes.
 */
public class Country {
    public Data data = new Data();

    public static class Data {
        public String[] countries = new String[0];
    }

    public static void get(Context context, RequestListener<Country> listener) {
        Request.get("/countries.json", "", Country.class, listener);
    }

    public String[] getCountries() {
        return data.countries;
    }
}
