/* Stand-in for the LiveRail SDK (not the real SDK): only the members this project calls. */
package com.liverail.library.events;

/** A VPAID event such as "AdLoaded" or "AdVideoComplete". */
public class VPAIDEvent {
    public final String type;

    public VPAIDEvent(String type) {
        this.type = type;
    }
}
