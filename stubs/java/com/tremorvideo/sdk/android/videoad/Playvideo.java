/* Stand-in for the Tremor Video SDK (not the real SDK): only the members this project calls. */
package com.tremorvideo.sdk.android.videoad;

import android.app.Activity;

public class Playvideo extends Activity {
}
