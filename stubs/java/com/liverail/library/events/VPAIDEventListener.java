/* Stand-in for the LiveRail SDK (not the real SDK): only the members this project calls. */
package com.liverail.library.events;

public interface VPAIDEventListener {
    void onEvent(VPAIDEvent event);
}
