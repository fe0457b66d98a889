/* Stand-in for the AdMarvel SDK (not the real SDK): only the members this project calls. */
package com.admarvel.android.ads;

import android.app.Activity;

public class AdMarvelActivity extends Activity {
}
