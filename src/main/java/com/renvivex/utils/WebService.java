/*
 * Sends one blocking HTTP request per call over HttpURLConnection and returns its status and body
 * as a WebServiceResponse. GET and DELETE carry the params on the URL through withQuery, while
 * POST and PUT send them as a form-encoded UTF-8 body. On every call, request reads the optional
 * timeout and the api-key and device-info header values from CommercialBreakSDKUtils' static
 * fields.
 */
package com.renvivex.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP calls, run by MyAsyncHttpClient on a background thread. Every request carries the
 * API key and the device info as headers. Any status gives a response, error bodies included; an
 * I/O failure throws.
 */
public class WebService {

    public static WebServiceResponse getAPIResponse(String url, String params) throws IOException {
        return request("GET", withQuery(url, params), null);
    }

    public static WebServiceResponse postAPIResponse(String url, String params) throws IOException {
        return request("POST", url, params);
    }

    public static WebServiceResponse putAPIResponse(String url, String params) throws IOException {
        return request("PUT", url, params);
    }

    public static WebServiceResponse deleteAPIResponse(String url, String params) throws IOException {
        return request("DELETE", withQuery(url, params), null);
    }

    private static String withQuery(String url, String params) {
        if (params == null || params.length() == 0) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + params;
    }

    private static WebServiceResponse request(String method, String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            // The stored timeout is in seconds, so 10 becomes 10000 ms for both connect and read;
            // without the flag the connection keeps its own defaults.
            if (CommercialBreakSDKUtils.m_bIsRequestTimeoutSet) {
                connection.setConnectTimeout(CommercialBreakSDKUtils.m_nRequestTimeout * 1000);
                connection.setReadTimeout(CommercialBreakSDKUtils.m_nRequestTimeout * 1000);
            }
            // Headers have to be set before getOutputStream or getResponseCode connects, because
            // HttpURLConnection rejects request properties once it is connected.
            connection.setRequestProperty("api-key", CommercialBreakSDKUtils.getAPIKey(CommercialBreakSDKUtils.mContext));
            connection.setRequestProperty("device-info", CommercialBreakSDKUtils.getDeviceInfo());
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            WebServiceResponse response = new WebServiceResponse();
            response.responseStatusCode = connection.getResponseCode();
            // For statuses of 400 and up, getInputStream throws, so their body comes from the
            // error stream, which may be null.
            InputStream in = response.responseStatusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            response.responseString = read(in);
            return response;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Reads to the end in 4096-byte chunks and decodes as UTF-8 whatever charset the response
     * names; a null stream gives an empty string.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
