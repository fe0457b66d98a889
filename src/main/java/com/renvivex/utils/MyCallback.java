/*
 * Receives a MyAsyncHttpClient request's start and finish; response may be null.
 */
package com.renvivex.utils;

public interface MyCallback {
    void onStart();
    void onFinished(WebServiceResponse response);
}
