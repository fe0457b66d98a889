/* Stand-in for the YuMe SDK (not the real SDK): only the members this project calls. */
package com.yume.android.sdk;

public enum YuMeStorageMode {
    INTERNAL_STORAGE
}
