package com.renvivex.adsdks.ima;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * The VideoView that plays IMA ads; tells its PlayerCallbacks when playback starts, pauses,
 * resumes, completes or fails.
 */
public class IMAVideoView extends VideoView implements IMAVideoPlayer {

    /**
     * Callbacks are only added, never removed; each one gets every event in the order it was
     * registered.
     */
    private final List<PlayerCallback> mCallbacks = new ArrayList<PlayerCallback>(1);
    /** Set by pause() so the next play() is reported as a resume rather than a new play. */
    private boolean mPaused;

    /**
     * Completion and error both clear mPaused, so the next play() counts as a new play rather than
     * a resume.
     */
    public IMAVideoView(Context context) {
        super(context);
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mPaused = false;
                for (PlayerCallback callback : mCallbacks) {
                    callback.onCompleted();
                }
            }
        });
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                mPaused = false;
                for (PlayerCallback callback : mCallbacks) {
                    callback.onError();
                }
                // Handled here, so VideoView shows no error dialog and does not also report
                // completion.
                return true;
            }
        });
    }

    /**
     * Reported here rather than in start(), which VideoView also calls itself once the media is
     * prepared.
     */
    @Override
    public void play() {
        start();
        // Read once before it is cleared, so every callback sees the same play-or-resume decision.
        boolean resumed = mPaused;
        mPaused = false;
        for (PlayerCallback callback : mCallbacks) {
            if (resumed) {
                callback.onResume();
            } else {
                callback.onPlay();
            }
        }
    }

    @Override
    public void pause() {
        super.pause();
        mPaused = true;
        for (PlayerCallback callback : mCallbacks) {
            callback.onPause();
        }
    }

    @Override
    public void stopPlayback() {
        // Stopping clears the paused state but notifies no callback.
        super.stopPlayback();
        mPaused = false;
    }

    @Override
    public void addPlayerCallback(PlayerCallback callback) {
        mCallbacks.add(callback);
    }
}
