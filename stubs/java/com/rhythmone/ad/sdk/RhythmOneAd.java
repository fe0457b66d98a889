/* Stand-in for the RhythmOne SDK (not the real SDK): only the members this project calls. */
package com.rhythmone.ad.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * initAd fills when the "appId" parameter is non-empty (loaded when AdLoaded is delivered),
 * otherwise AdError with an "errorCode". startAd plays the loaded ad and reports AdStopped when it
 * ends. Events are posted to the main looper and go to the listeners registered when they are
 * delivered.
 */
public class RhythmOneAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<RhythmEvent, List<RhythmEventListener>> listeners =
            new EnumMap<RhythmEvent, List<RhythmEventListener>>(RhythmEvent.class);
    private boolean loaded;

    public RhythmOneAd(Context context) {
    }

    public void addRhythmEventListener(RhythmEvent event, RhythmEventListener listener) {
        if (!listeners.containsKey(event)) {
            listeners.put(event, new ArrayList<RhythmEventListener>());
        }
        listeners.get(event).add(listener);
    }

    public void removeRhythmEventListeners() {
        listeners.clear();
    }

    public void initAd(HashMap<String, String> parameters) {
        String appId = parameters.get("appId");
        if (appId != null && !appId.isEmpty()) {
            handler.post(() -> loaded = true);
            post(RhythmEvent.AdLoaded, new HashMap<String, String>());
        } else {
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("errorCode", "MISSING_APP_ID");
            post(RhythmEvent.AdError, data);
        }
    }

    public void startAd() {
        if (loaded) {
            loaded = false;
            post(RhythmEvent.AdStopped, new HashMap<String, String>());
        } else {
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("errorCode", "NO_AD_LOADED");
            post(RhythmEvent.AdError, data);
        }
    }

    public void stopAd() {
        loaded = false;
    }

    private void post(final RhythmEvent event, final HashMap<String, String> data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<RhythmEventListener> registered = listeners.get(event);
                if (registered != null) {
                    for (RhythmEventListener listener : new ArrayList<RhythmEventListener>(registered)) {
                        listener.onEvent(event, data);
                    }
                }
            }
        });
    }
}
