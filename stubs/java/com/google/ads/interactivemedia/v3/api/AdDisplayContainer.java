/* Stand-in for the Google IMA SDK (not the real SDK): only the members this project calls. */
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

/** The app's player and the view the ad is shown in. */
public class AdDisplayContainer {
    VideoAdPlayer player;
    ViewGroup adContainer;

    public void setPlayer(VideoAdPlayer player) {
        this.player = player;
    }

    public void setAdContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }
}
