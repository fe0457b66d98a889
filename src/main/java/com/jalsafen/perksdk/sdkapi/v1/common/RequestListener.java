package com.jalsafen.perksdk.sdkapi.v1.common;

/**
 * The answer to one API request, on the main thread.
 */
public interface RequestListener<T> {
    void success(T model);

    /**
     * error is the server's message, the raw body, "noInternet" or Request.NOT_MODIFIED.
     */
    void failure(String error);
}
