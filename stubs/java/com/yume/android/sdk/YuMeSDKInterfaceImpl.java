/* Stand-in for the YuMe SDK (not the real SDK): only the members this project calls. */
package com.yume.android.sdk;

import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Init succeeds for a non-empty domain id and, in prefetch mode, has an ad ready at once (the
 * stand-in has nothing to download); a shown ad plays, completes and the next one is prefetched.
 * Events reach the app interface on the main looper.
 */
public class YuMeSDKInterfaceImpl implements YuMeSDKInterface {
    private final Handler main = new Handler(Looper.getMainLooper());
    private YuMeAppInterface app;
    private YuMeAdBlockType blockType;
    private boolean adAvailable;
    private boolean playing;

    @Override
    public void YuMeSDK_Init(YuMeAdParams adParams, YuMeAppInterface appInterface) throws YuMeException {
        app = appInterface;
        blockType = adParams.eAdBlockType;
        if (adParams.domainId == null || adParams.domainId.isEmpty()) {
            send(YuMeAdEvent.INIT_FAILED);
            return;
        }
        adAvailable = true;
        send(YuMeAdEvent.INIT_SUCCESS);
        send(YuMeAdEvent.AD_READY_TO_PLAY);
    }

    @Override
    public void YuMeSDK_DeInit() throws YuMeException {
        adAvailable = false;
        playing = false;
    }

    @Override
    public String YuMeSDK_GetVersion() throws YuMeException {
        return "stand-in";
    }

    @Override
    public boolean YuMeSDK_IsAdAvailable() throws YuMeException {
        return adAvailable;
    }

    @Override
    public void YuMeSDK_ShowAd(FrameLayout adLayout) throws YuMeException {
        if (!adAvailable) {
            throw new YuMeException("No prefetched ad to show");
        }
        adAvailable = false;
        playing = true;
        send(YuMeAdEvent.AD_PLAYING);
        main.post(() -> {
            if (playing) {
                playing = false;
                app.YuMeApp_EventListener(blockType, YuMeAdEvent.AD_COMPLETED, YuMeAdStatus.NONE);
                adAvailable = true;
                send(YuMeAdEvent.AD_READY_TO_PLAY);
            }
        });
    }

    @Override
    public void YuMeSDK_StopAd() throws YuMeException {
        if (playing) {
            playing = false;
            send(YuMeAdEvent.AD_STOPPED);
        }
    }

    /** The ad is not skippable, so the back key does nothing. */
    @Override
    public void YuMeSDK_BackKeyPressed() throws YuMeException {
    }

    /** Nothing is downloaded by the stand-in, so there is nothing to pause or resume. */
    @Override
    public void YuMeSDK_PauseDownload() throws YuMeException {
    }

    @Override
    public void YuMeSDK_ResumeDownload() throws YuMeException {
    }

    private void send(final YuMeAdEvent event) {
        final YuMeAppInterface target = app;
        main.post(() -> target.YuMeApp_EventListener(blockType, event, YuMeAdStatus.NONE));
    }
}
