/* Stand-in for the YuMe SDK (not the real SDK): only the members this project calls. */
package com.yume.android.sdk;

public class YuMeAdParams {
    public String adServerUrl;
    public String domainId;
    public float storageSize;
    public int adTimeout;
    public int videoTimeout;
    public YuMeAdBlockType eAdBlockType;
    public YuMeSdkUsageMode eSdkUsageMode;
    public YuMeStorageMode eStorageMode;
}
