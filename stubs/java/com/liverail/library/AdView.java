/* Stand-in for the LiveRail SDK (not the real SDK): only the members this project calls. */
package com.liverail.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.liverail.library.events.VPAIDEvent;
import com.liverail.library.events.VPAIDEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * initAd loads an ad for a non-empty LR_PUBLISHER_ID ("AdLoaded") or fails ("AdError"); startAd
 * plays it: "AdStarted", "AdImpression", "AdVideoComplete", then "AdStopped". Events are
 * delivered on the main looper.
 */
public class AdView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, List<VPAIDEventListener>> listeners = new HashMap<>();
    private boolean loaded;

    public AdView(Context context) {
        super(context);
    }

    public void setDebug(boolean debug) {
    }

    public void addEventListener(String type, VPAIDEventListener listener) {
        List<VPAIDEventListener> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(type, list);
        }
        list.add(listener);
    }

    public void initAd(Map<String, Object> parameters) {
        Object publisherId = parameters.get("LR_PUBLISHER_ID");
        loaded = publisherId != null && !publisherId.toString().isEmpty();
        dispatch(loaded ? "AdLoaded" : "AdError");
    }

    public void startAd() {
        if (!loaded) {
            dispatch("AdError");
            return;
        }
        loaded = false;
        dispatch("AdStarted");
        dispatch("AdImpression");
        dispatch("AdVideoComplete");
        dispatch("AdStopped");
    }

    private void dispatch(final String type) {
        main.post(() -> {
            List<VPAIDEventListener> list = listeners.get(type);
            if (list != null) {
                VPAIDEvent event = new VPAIDEvent(type);
                for (VPAIDEventListener listener : new ArrayList<>(list)) {
                    listener.onEvent(event);
                }
            }
        });
    }
}
