/* Stand-in for the YuMe SDK (not the real SDK): only the members this project calls. */
package com.yume.android.sdk;

import android.widget.FrameLayout;

public interface YuMeSDKInterface {
    void YuMeSDK_Init(YuMeAdParams adParams, YuMeAppInterface appInterface) throws YuMeException;

    void YuMeSDK_DeInit() throws YuMeException;

    String YuMeSDK_GetVersion() throws YuMeException;

    boolean YuMeSDK_IsAdAvailable() throws YuMeException;

    void YuMeSDK_ShowAd(FrameLayout adLayout) throws YuMeException;

    void YuMeSDK_StopAd() throws YuMeException;

    void YuMeSDK_BackKeyPressed() throws YuMeException;

    void YuMeSDK_PauseDownload() throws YuMeException;

    void YuMeSDK_ResumeDownload() throws YuMeException;
}
