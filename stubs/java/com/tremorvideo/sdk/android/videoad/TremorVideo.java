/* Stand-in for the Tremor Video SDK (not the real SDK): only the members this project calls. */
package com.tremorvideo.sdk.android.videoad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * initialize() takes the app id; loadAd() reports adReady(true) when it is non-empty and
 * adReady(false) otherwise. showAd() plays a ready ad (adStart, then adComplete) and returns
 * false when none is ready. Callbacks are posted to the main looper and go to the listener set
 * when they are delivered.
 */
public class TremorVideo {
    private static TremorAdStateListener listener;
    private static String appId;
    private static boolean ready;

    public static void setAdStateListener(TremorAdStateListener adStateListener) {
        listener = adStateListener;
    }

    public static void initialize(Context context, String id) {
        appId = id;
        ready = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.sdkInitialized();
                }
            }
        });
    }

    public static void loadAd() {
        final boolean fills = appId != null && !appId.isEmpty();
        post(new Runnable() {
            @Override
            public void run() {
                ready = fills;
                if (listener != null) {
                    listener.adReady(fills);
                }
            }
        });
    }

    public static boolean showAd(Activity activity, int requestCode) {
        if (!ready) {
            return false;
        }
        ready = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.adStart();
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.adComplete(true, 0);
                }
            }
        });
        return true;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
