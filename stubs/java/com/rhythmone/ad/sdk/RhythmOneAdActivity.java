/* Stand-in for the RhythmOne SDK (not the real SDK): only the members this project calls. */
package com.rhythmone.ad.sdk;

import android.app.Activity;

public class RhythmOneAdActivity extends Activity {
}
