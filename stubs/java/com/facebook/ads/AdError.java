/* Stand-in for the Facebook Audience Network SDK (not the real SDK): only the members this project calls. */
package com.facebook.ads;

public class AdError {
    private final String message;

    AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
