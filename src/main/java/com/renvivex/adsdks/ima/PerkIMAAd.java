/*
 * Plays video ads through the IMA SDK by bridging the SDK's VideoAdPlayer to an IMAVideoView held
 * in a static container. requestAd builds the view, the player bridge, the loader and the ad
 * request, then arms an hourly re-request timer. When the ads manager loads, showNow decides the
 * path: if it is set, init leads to LOADED, which attaches the container to the parent view and
 * starts playback; if it is clear, the manager is cached and showAd later attaches and starts it.
 * ALL_ADS_COMPLETED or any error leads to finishAd, which detaches the container and then either
 * re-requests or reports the result through the shared callback.
 */
package com.renvivex.adsdks.ima;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renvivex.activities.CommercialBreakSDKActivity;
import com.renvivex.adsdks.AdSDKCallback;
import com.renvivex.adsdks.common.CombreAd;
import com.renvivex.utils.CommercialBreakSDKUtils;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.List;

public class PerkIMAAd extends CombreAd {

    /**
     * Parent of the video view. It is recreated on every requestAd and detached from m_parentView
     * in finishAd.
     */
    static RelativeLayout adContainer;
    private static ImaSdkFactory mSdkFactory;
    private static AdsLoader mAdsLoader;
    private static AdDisplayContainer mAdDisplayContainer;
    private static IMAVideoView mVideoPlayer;
    private static AdsManager mAdsManager;
    /**
     * Set once the SDK has called loadAd or playAd on the bridge. It gates progress reports and
     * the forwarding of player events.
     */
    private static boolean mIsAdDisplayed;
    private static VideoAdPlayer mVideoAdPlayer;
    /**
     * Holds the callbacks the SDK registers through addCallback; each player event is forwarded to
     * every entry.
     */
    private static final List<VideoAdPlayer.VideoAdPlayerCallback>
            mAdCallbacks = new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>(1);
    static CountDownTimer m_countDownTimer;

    /**
     * Always starts a fresh load rather than using a cached manager, and the ad plays once it has
     * loaded.
     */
    public static void startAd(final RelativeLayout parentView, String identifier, String url, int ad_duration_min, AdSDKCallback adSdkCallback) {
        m_ad_duration_min = ad_duration_min;
        m_parentView = parentView;
        adCallback = adSdkCallback;
        m_url = url;
        CommercialBreakSDKUtils.cbsLog("IMAS Init");
        requestAd(identifier, m_url);
        // requestAd clears showNow, so it is set again here so that the loaded manager is
        // initialised and played rather than cached.
        showNow = true;

    }


    /**
     * Stores the caller's state before branching, since both paths (play the cached ad, or
     * re-request and play) rely on showNow, m_parentView and adCallback.
     */
    public static void showAd(final RelativeLayout parentView, String identifier, String url, int ad_duration_min, AdSDKCallback adSdkCallback) {
        m_ad_duration_min = ad_duration_min;
        adIdentifier = identifier;
        m_url = url;
        showNow = true;
        m_parentView = parentView;
        adCallback = adSdkCallback;
        CommercialBreakSDKUtils.cbsLog("IMAP Init");
        // A cached manager was loaded without init, so it is attached and started here. Clearing
        // isPreCached first means it is used only once.
        if (isPreCached) {
            isPreCached = false;
            RelativeLayout.LayoutParams adContainerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // adContainer must not already have a parent, because addView rejects a child that has
            // one; finishAd removes it after each ad.
            m_parentView.addView(adContainer, adContainerLayoutParams);
            RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            adViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            adContainer.addView(mVideoPlayer, adViewLayoutParams);


            // start runs on the UI thread. adStartTime is taken just before it and feeds
            // checkForAdMinDuration.
            CommercialBreakSDKActivity.m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adStartTime = System.currentTimeMillis();
                    CommercialBreakSDKUtils.cbsLog("IMAP StartTime");
                    mAdsManager.start();
                }
            });
        }else {
            // Nothing is cached: finishAd with isRequest true starts a new request and then sets
            // showNow, so the ad plays as soon as it loads instead of a failure being reported.
            finishAd(false, true);
        }

    }


    public static void requestAd(String identifier, String url){
        // loadingAd stays true until the load is cached or fails, or playback completes or errors.
        // This keeps isAdAvailable from stacking requests.
        loadingAd = true;
        adIdentifier = identifier;
        m_url = url;
        showNow = false;
        // Each request builds a fresh container and video view and replaces any from an earlier
        // request.
        adContainer = new RelativeLayout(CommercialBreakSDKUtils.mContext);
        adContainer.setBackgroundColor(Color.TRANSPARENT);
        mVideoPlayer = new IMAVideoView(adContainer.getContext());

        // Bridges the IMA SDK's player interface to our own video view.
        mVideoAdPlayer = new VideoAdPlayer() {
            @Override
            public void playAd() {
                mIsAdDisplayed = true;
                mVideoPlayer.play();
            }

            @Override
            public void loadAd(String adVideo) {
                mIsAdDisplayed = true;
                mVideoPlayer.setVideoPath(adVideo);
            }

            @Override
            public void stopAd() {
                mVideoPlayer.stopPlayback();
            }

            @Override
            public void pauseAd() {
                mVideoPlayer.pause();
            }

            @Override
            public void resumeAd() {
                // Resuming reuses playAd, which also marks the ad as displayed.
                playAd();
            }

            @Override
            public void addCallback(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback) {
                mAdCallbacks.add(videoAdPlayerCallback);
            }

            @Override
            public void removeCallback(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback) {
                mAdCallbacks.remove(videoAdPlayerCallback);
            }

            @Override
            public VideoProgressUpdate getAdProgress() {
                // Until media has been handed over and its duration is known, the SDK is told the
                // time is not ready. For example, a getDuration of 0 gives VIDEO_TIME_NOT_READY.
                if (!mIsAdDisplayed || mVideoPlayer.getDuration() <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }
                return new VideoProgressUpdate(mVideoPlayer.getCurrentPosition(),
                        mVideoPlayer.getDuration());
            }
        };
        // Translates view events into SDK callbacks, with onCompleted mapped to onEnded. Events
        // that arrive before the SDK has loaded media are dropped.
        mVideoPlayer.addPlayerCallback(new IMAVideoPlayer.PlayerCallback() {
            @Override
            public void onPlay() {
                if (mIsAdDisplayed) {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                        callback.onPlay();
                    }
                }
            }

            @Override
            public void onPause() {
                if (mIsAdDisplayed) {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                        callback.onPause();
                    }
                }
            }

            @Override
            public void onResume() {
                if (mIsAdDisplayed) {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                        callback.onResume();
                    }
                }
            }

            @Override
            public void onError() {
                // Playback errors and completion clear loadingAd so that isAdAvailable may request
                // again.
                loadingAd = false;
                if (mIsAdDisplayed) {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                        callback.onError();
                    }
                }
            }

            @Override
            public void onCompleted() {
                loadingAd = false;
                if (mIsAdDisplayed) {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                        callback.onEnded();
                    }
                }
            }
        });

        mSdkFactory = ImaSdkFactory.getInstance();
        // A new loader is created for each request, and the listeners below attach to this
        // instance only.
        mAdsLoader = mSdkFactory.createAdsLoader(CommercialBreakSDKUtils.mContext);
        mAdsLoader.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
            @Override
            public void onAdError(AdErrorEvent adErrorEvent) {

                // loadingAd is cleared so isAdAvailable can retry. finishAd reports the failure
                // only if a show was requested.
                loadingAd = false;
                CommercialBreakSDKUtils.cbsLog("IMAP error "+adErrorEvent.getError().getMessage());

                finishAd(false, false);
            }
        });
        mAdsLoader.addAdsLoadedListener(new AdsLoader.AdsLoadedListener() {
            @Override
            public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
                CommercialBreakSDKUtils.cbsLog("IMAP AdLoaded");
                // The manager is kept, with its listeners, either way: when showing immediately
                // it is also initialised and plays; otherwise it is marked as cached and showAd
                // starts it later.
                playLoadedAd(adsManagerLoadedEvent);
                // Cached state is recorded only for a silent load. With showNow set, loadingAd
                // stays true until playback ends.
                if(!showNow) {
                    loadingAd = false;
                    isPreCached = true;
                }
            }
        });
        mAdDisplayContainer = mSdkFactory.createAdDisplayContainer();
        mAdDisplayContainer.setPlayer(mVideoAdPlayer);
        mAdDisplayContainer.setAdContainer(adContainer);
        // The identifier is used as the ad tag URL.
        AdsRequest request = mSdkFactory.createAdsRequest();
        request.setAdTagUrl(identifier);
        request.setAdDisplayContainer(mAdDisplayContainer);

        // Request the ad. After the ad is loaded, onAdsManagerLoaded() will be called.
        mAdsLoader.requestAds(request);
        // Arms the hourly refresh, which calls requestAd again even when an ad is cached and so
        // replaces the cached manager.
        startTimer();
    }

    /**
     * Always detaches the container first. isRequest is true only from showAd when nothing is
     * cached, and it turns the call into a load that plays on arrival.
     */
    private static void finishAd(boolean isComplete, boolean isRequest) {
        if (m_parentView != null && adContainer != null)
            m_parentView.removeView(adContainer);
        if(isRequest){
            requestAd(adIdentifier, m_url);
            showNow = true;
        }else if (adCallback != null && showNow){
            // Reported only when a show was asked for, so a failed preload or refresh stays
            // silent. A completed ad may still be reported as not shown if it ran shorter than
            // m_ad_duration_min.
            adShown = isComplete;
            checkForAdMinDuration();
            adCallback.onAdFinished(adShown);
            // The timer stops only when a result is reported; otherwise hourly re-requests continue.
            stopTimer();
        }
    }

    private static void playLoadedAd(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        // Get the ads manager.
        mAdsManager = adsManagerLoadedEvent.getAdsManager();
        // Attach event and error listeners.
        mAdsManager.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
            @Override
            public void onAdError(AdErrorEvent err) {
                CommercialBreakSDKUtils.cbsLog("IMAS onAdError "+err.getError().getMessage());
                // A playback error from the manager ends the ad as incomplete.
                finishAd(false, false);
            }
        });

        // Attach event and error listeners.
        mAdsManager.addAdEventListener(new AdEvent.AdEventListener() {
            public void onAdEvent(AdEvent adEvent) {
                CommercialBreakSDKUtils.cbsLog("IMAS Event " + adEvent.getType());
                switch (adEvent.getType()) {
                    case LOADED:
                        RelativeLayout.LayoutParams adContainerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        // Attaches the container and the video view for immediate play, mirroring
                        // showAd; the container must not already have a parent.
                        m_parentView.addView(adContainer, adContainerLayoutParams);
                        // AdEventType.LOADED will be fired when ads are ready to be played.
                        // AdsManager.start() begins ad playback.
                        RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        adViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        adContainer.addView(mVideoPlayer, adViewLayoutParams);
                        // Playback is started on the UI thread, and adStartTime is recorded there
                        // for the minimum-duration check.
                        CommercialBreakSDKActivity.m_activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAdsManager.start();
                                adStartTime = System.currentTimeMillis();
                                CommercialBreakSDKUtils.cbsLog("IMAS StartTime");
                            }
                        });

                        break;
                    case ALL_ADS_COMPLETED:
                        // Releases the manager once every ad has played. The ad is then reported
                        // as complete, subject to the minimum duration.
                        if (mAdsManager != null) {
                            mAdsManager.destroy();
                            mAdsManager = null;
                        }
                        finishAd(true, false);

                        break;
                    default:
                        break;
                }
            }
        });
        // init() makes the manager load the ad, which fires LOADED and then starts playback; a
        // cached manager skips it and is started by showAd.
        if (showNow) mAdsManager.init();
    }

    private static void startTimer(){
        // Cancels any earlier timer so that repeated requests leave a single timer armed.
        stopTimer();
        // One hour for both the duration and the interval (3,600,000 ms). onTick is empty,
        // onFinish re-requests, and requestAd re-arms the timer, so refreshes repeat hourly until
        // stopTimer.
        m_countDownTimer = new CountDownTimer(1*60*60*1000,1*60*60*1000) {
            public void onTick(long millisUntilFinished) {

            }
            public void onFinish() {
                requestAd(adIdentifier, m_url);
            }
        }.start();
    }

    private static void stopTimer(){
        // Exceptions from cancel are ignored; a null timer means none has been started.
        try {
            if (m_countDownTimer != null) {
                m_countDownTimer.cancel();
            }
        } catch (Exception e) {
        }
    }

    /**
     * With nothing cached and no load in progress, this starts a silent load and returns false. It
     * returns true only after onAdsManagerLoaded has cached a manager, so the first call gives
     * false and a call after that load gives true.
     */
    public static boolean isAdAvailable() {
        if (!isPreCached && !loadingAd)
            requestAd(adIdentifier, m_url);
        return isPreCached;
    }
}
