/* Stand-in for the YuMe SDK (not the real SDK): only the members this project calls. */
package com.yume.android.sdk;

public class YuMeAdViewInfo {
    public int width;
    public int height;
    public int left;
    public int top;
    public int statusBarAndTitleBarHeight;
}
