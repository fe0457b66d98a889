/*
 * Contract for the video view that plays ad media: playback controls plus PlayerCallback events,
 * which PerkIMAAd forwards to the IMA SDK's player callbacks.
 */
package com.renvivex.adsdks.ima;

public interface IMAVideoPlayer {
    void play();
    void pause();
    int getCurrentPosition();
    void seekTo(int position);
    int getDuration();
    void stopPlayback();

    void setVideoPath(String adVideo);

    interface PlayerCallback {
        void onPlay();
        void onCompleted();
        void onError();
        void onPause();
        void onResume();
    }

    void addPlayerCallback(PlayerCallback callback);
}
