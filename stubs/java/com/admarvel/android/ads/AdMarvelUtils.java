/* Stand-in for the AdMarvel SDK (not the real SDK): only the members this project calls. */
package com.admarvel.android.ads;

import android.content.Context;

import java.util.Map;

public class AdMarvelUtils {
    public enum SDKAdNetwork {
        ADMARVEL
    }

    public enum ErrorReason {
        NO_AD_FOUND
    }

    /** The stand-in serves its own ads, so there are no networks to set up. */
    public static void initialize(Context context, Map<SDKAdNetwork, String> publisherIds) {
    }
}
