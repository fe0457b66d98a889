/* Stand-in for the YuMe SDK (not the real SDK): only the members this project calls. */
package com.yume.android.sdk;

import android.content.Context;

/** Implemented by the app; the SDK reports its events through it. */
public interface YuMeAppInterface {
    void YuMeApp_EventListener(YuMeAdBlockType adBlockType, YuMeAdEvent adEvent, YuMeAdStatus adStatus);

    Context YuMeApp_GetApplicationContext();

    Context YuMeApp_GetActivityContext();

    YuMeAdViewInfo YuMeApp_GetAdViewInfo();

    String YuMeApp_GetUpdatedQSParams();
}
