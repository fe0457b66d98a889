/* Stand-in for the Google IMA SDK (not the real SDK): only the members this project calls. */
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the loaded ad through the app's VideoAdPlayer and turns the player's callbacks into ad
 * events. The stand-in has no ad media of its own, so after playAd() it reports the end of the ad
 * itself, through the same onEnded callback a player gives when the video plays through.
 */
public class AdsManager {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adTagUrl;
    private final VideoAdPlayer player;
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private final List<AdEvent.AdEventListener> eventListeners = new ArrayList<>();
    /** Set once the ad ended, failed or the manager was destroyed; later callbacks are ignored. */
    private boolean finished;

    private final VideoAdPlayer.VideoAdPlayerCallback playerCallback = new VideoAdPlayer.VideoAdPlayerCallback() {
        @Override
        public void onPlay() {
            if (!finished) fire(AdEvent.AdEventType.STARTED);
        }

        @Override
        public void onPause() {
            if (!finished) fire(AdEvent.AdEventType.PAUSED);
        }

        @Override
        public void onResume() {
            if (!finished) fire(AdEvent.AdEventType.RESUMED);
        }

        @Override
        public void onEnded() {
            if (finished) return;
            finished = true;
            fire(AdEvent.AdEventType.COMPLETED);
            fire(AdEvent.AdEventType.ALL_ADS_COMPLETED);
        }

        @Override
        public void onError() {
            if (finished) return;
            finished = true;
            final AdErrorEvent event = new AdErrorEvent(new AdError("Ad video playback failed"));
            main.post(new Runnable() {
                @Override
                public void run() {
                    for (AdErrorEvent.AdErrorListener listener : new ArrayList<>(errorListeners)) {
                        listener.onAdError(event);
                    }
                }
            });
        }
    };

    AdsManager(String adTagUrl, AdDisplayContainer container) {
        this.adTagUrl = adTagUrl;
        this.player = container.player;
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    /** Prepares the ad; LOADED follows. */
    public void init() {
        fire(AdEvent.AdEventType.LOADED);
    }

    /** Loads the ad into the app's player and plays it. */
    public void start() {
        player.addCallback(playerCallback);
        player.loadAd(adTagUrl);
        player.playAd();
        main.post(new Runnable() {
            @Override
            public void run() {
                playerCallback.onEnded();
            }
        });
    }

    public void destroy() {
        finished = true;
        player.removeCallback(playerCallback);
    }

    private void fire(AdEvent.AdEventType type) {
        final AdEvent event = new AdEvent(type);
        main.post(new Runnable() {
            @Override
            public void run() {
                for (AdEvent.AdEventListener listener : new ArrayList<>(eventListeners)) {
                    listener.onAdEvent(event);
                }
            }
        });
    }
}
