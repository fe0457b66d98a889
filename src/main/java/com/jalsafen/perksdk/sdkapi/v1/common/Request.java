/*
 * Builds each API call: the path is appended to Constants.API_URL, which is read at call time, and
 * the common parameters go first. MyAsyncHttpClient's answer is then turned into one
 * RequestListener call. A 200 answer is parsed by Gson into the requested type. A null response
 * becomes "noInternet", 304 becomes NOT_MODIFIED, and any other status becomes the JSON "message"
 * field or, failing that, the raw body.
 */
package com.jalsafen.perksdk.sdkapi.v1.common;

import android.net.Uri;

import com.google.gson.Gson;
import com.jalsafen.perksdk.PerkManager;
import com.jalsafen.perksdk.sdkapi.Constants;
import com.jalsafen.perksdk.utils.Utils;
import com.renvivex.utils.MyAsyncHttpClient;
import com.renvivex.utils.MyCallback;
import com.renvivex.utils.WebServiceResponse;

import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Sends one API request through MyAsyncHttpClient and parses a 200 answer with Gson; any other
 * answer reaches the listener's failure with the server's message.
 */
public class Request {
    /** The failure text of a 304 answer. */
    public static final String NOT_MODIFIED = "Not Modified";

    public static <T> void get(String path, String params, Class<T> type, RequestListener<T> listener) {
        new MyAsyncHttpClient().get(Constants.API_URL + path, params(params), callback(type, listener));
    }

    public static <T> void post(String path, String params, Class<T> type, RequestListener<T> listener) {
        new MyAsyncHttpClient().post(Constants.API_URL + path, params(params), callback(type, listener));
    }

    /** The app key, advertising id and access token go with every request. */
    private static String params(String params) {
        // Each value is URI-encoded, and the caller's params get a "&" only when non-empty. For
        // example, "" gives "api_key=K&advertising_id=A&access_token=T", while "event_id=x" adds
        // "&event_id=x".
        return "api_key=" + Uri.encode(PerkManager.getAppKey())
                + "&advertising_id=" + Uri.encode(Utils.m_strAdvertisingId)
                + "&access_token=" + Uri.encode(Utils.getStringPref("access_token"))
                + (params.length() > 0 ? "&" + params : "");
    }

    private static <T> MyCallback callback(final Class<T> type, final RequestListener<T> listener) {
        return new MyCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinished(WebServiceResponse response) {
                // A missing response is taken to mean no connection.
                if (response == null) {
                    listener.failure("noInternet");
                } else if (response.responseStatusCode == HttpURLConnection.HTTP_OK) {
                    // Fields absent from the JSON keep their initial values, because Gson builds
                    // the model through its no-argument constructor.
                    listener.success(new Gson().fromJson(response.responseString, type));
                } else if (response.responseStatusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    listener.failure(NOT_MODIFIED);
                } else {
                    String message = response.responseString;
                    try {
                        // If the body is not JSON or has no "message", the raw body from the line
                        // above is kept.
                        message = new JSONObject(response.responseString).getString("message");
                    } catch (Exception e) {
                    }
                    listener.failure(message);
                }
            }
        };
    }
}
