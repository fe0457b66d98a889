/* Stand-in for the Tremor Video SDK (not the real SDK): only the members this project calls. */
package com.tremorvideo.sdk.android.videoad;

public interface TremorAdStateListener {
    void sdkInitialized();

    void adSkipped();

    void adComplete(boolean success, int reward);

    void leftApp();

    void adReady(boolean success);

    void adImpression();

    void adClickThru();

    void adVideoStart(int position);

    void adVideoFirstQuartile(int position);

    void adVideoMidPoint(int position);

    void adVideoThirdQuartile(int position);

    void adVideoComplete(int position);

    void adStart();
}
