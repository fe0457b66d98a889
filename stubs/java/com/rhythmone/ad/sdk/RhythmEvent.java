/* Stand-in for the RhythmOne SDK (not the real SDK): only the members this project calls. */
package com.rhythmone.ad.sdk;

public enum RhythmEvent {
    AdLoaded,
    AdError,
    AdStopped
}
