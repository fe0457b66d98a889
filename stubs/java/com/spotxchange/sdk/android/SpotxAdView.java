/* Stand-in for the SpotX SDK (not the real SDK): only the members this project calls. */
package com.spotxchange.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * loadAd fills for a non-empty channel id and fails otherwise; showAd plays the loaded ad through
 * to its end. The listener is called on the main looper.
 */
public class SpotxAdView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String channelId;
    private AdListener listener;
    private boolean loaded;

    public SpotxAdView(Context context, String channelId) {
        super(context);
        this.channelId = channelId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        main.post(() -> {
            if (channelId == null || channelId.isEmpty()) {
                listener.onAdError("No channel id");
            } else {
                loaded = true;
                listener.onAdLoaded();
            }
        });
    }

    public void showAd() {
        main.post(() -> {
            if (!loaded) {
                listener.onAdError("No ad loaded");
                return;
            }
            loaded = false;
            listener.onAdStarted();
            main.post(() -> listener.onAdCompleted());
        });
    }

    public interface AdListener {
        void onAdLoaded();

        void onAdStarted();

        void onAdCompleted();

        void onAdError(String message);
    }
}
