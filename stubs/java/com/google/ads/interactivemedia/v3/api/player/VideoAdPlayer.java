/* Stand-in for the Google IMA SDK (not the real SDK): only the members this project calls. */
package com.google.ads.interactivemedia.v3.api.player;

/** The app's video player, driven by the SDK to play an ad. */
public interface VideoAdPlayer {
    void loadAd(String url);

    void playAd();

    void pauseAd();

    void resumeAd();

    void stopAd();

    void addCallback(VideoAdPlayerCallback callback);

    void removeCallback(VideoAdPlayerCallback callback);

    VideoProgressUpdate getAdProgress();

    /** What the player tells the SDK about playback. */
    interface VideoAdPlayerCallback {
        void onPlay();

        void onPause();

        void onResume();

        void onEnded();

        void onError();
    }
}
