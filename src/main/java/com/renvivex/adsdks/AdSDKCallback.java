/*
 * Callback through which an ad network reports whether its ad showed.
 */
package com.renvivex.adsdks;

public interface AdSDKCallback {
    void onAdFinished(boolean wasAdShown);
}
