/* Stand-in for the AerServ SDK (not the real SDK): only the members this project calls. */
package com.aerserv.sdk;

public enum AerServEvent {
    AD_LOADED,
    AD_DISMISSED,
    AD_FAILED,
    PRELOAD_READY,
    VIDEO_START,
    VC_READY
}
