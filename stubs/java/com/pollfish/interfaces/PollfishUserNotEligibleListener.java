/* Stand-in for the Pollfish SDK (not the real SDK): only the members this project calls. */
package com.pollfish.interfaces;

public interface PollfishUserNotEligibleListener {
    void onUserNotEligible();
}
