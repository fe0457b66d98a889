/* Stand-in for the RhythmOne SDK (not the real SDK): only the members this project calls. */
package com.rhythmone.ad.sdk;

import java.util.HashMap;

public interface RhythmEventListener {
    void onEvent(RhythmEvent event, HashMap<String, String> data);
}
