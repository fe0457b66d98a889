package com.renvivex.utils;

/**
 * The body and HTTP status of one request.
 */
public class WebServiceResponse {
    /**
     * Empty rather than null when a failed status has no body.
     */
    public String responseString;
    public int responseStatusCode;
}
