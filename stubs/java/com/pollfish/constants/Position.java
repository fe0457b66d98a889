/* Stand-in for the Pollfish SDK (not the real SDK): only the members this project calls. */
package com.pollfish.constants;

/** Where the survey indicator would sit; the stand-in shows nothing, so it is only passed along. */
public enum Position {
    BOTTOM_LEFT
}
