/* Stand-in for the AdMarvel SDK (not the real SDK): only the members this project calls. */
package com.admarvel.android.ads;

/** An interstitial received by {@link AdMarvelInterstitialAds}; it can be displayed once. */
public class AdMarvelAd {
    AdMarvelAd() {
    }
}
