/* Stand-in for the AerServ SDK (not the real SDK): only the members this project calls. */
package com.aerserv.sdk;

import android.content.Context;

public class AerServConfig {
    final Context context;
    final String placement;
    boolean preload;
    int timeoutMillis;
    AerServEventListener listener;

    public AerServConfig(Context context, String placement) {
        this.context = context;
        this.placement = placement;
    }

    public AerServConfig setPreload(boolean preload) {
        this.preload = preload;
        return this;
    }

    /**
     * Only stored: stub loads never time out, unlike in the AerServ SDK.
     */
    public AerServConfig setTimeout(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        return this;
    }

    public AerServConfig setEventListener(AerServEventListener listener) {
        this.listener = listener;
        return this;
    }
}
