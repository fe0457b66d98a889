/* Stand-in for the AerServ SDK (not the real SDK): only the members this project calls. */
package com.aerserv.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * A preloading config starts loading on construction (PRELOAD_READY or AD_FAILED); show() then
 * plays the loaded ad. Without preload, show() loads and plays in one go. The placement fills when
 * it is non-empty. Events are posted to the main looper; none are delivered after kill().
 */
public class AerServInterstitial {
    private final AerServConfig config;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;
    private boolean killed;

    public AerServInterstitial(AerServConfig config) {
        this.config = config;
        if (config.preload) {
            if (fills()) {
                loaded = true;
                post(AerServEvent.PRELOAD_READY);
            } else {
                post(AerServEvent.AD_FAILED);
            }
        }
    }

    public void show() {
        if (!config.preload && fills()) {
            post(AerServEvent.AD_LOADED);
            loaded = true;
        }
        if (loaded) {
            loaded = false;
            post(AerServEvent.VIDEO_START);
            post(AerServEvent.AD_DISMISSED);
        } else {
            post(AerServEvent.AD_FAILED);
        }
    }

    public void kill() {
        killed = true;
        loaded = false;
    }

    private boolean fills() {
        return config.placement != null && !config.placement.isEmpty();
    }

    private void post(final AerServEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!killed && config.listener != null) {
                    config.listener.onAerServEvent(event, new ArrayList<Object>());
                }
            }
        });
    }
}
