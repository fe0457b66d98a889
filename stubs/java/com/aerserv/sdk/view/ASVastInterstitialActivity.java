/* Stand-in for the AerServ SDK (not the real SDK): only the members this project calls. */
package com.aerserv.sdk.view;

import android.app.Activity;

public class ASVastInterstitialActivity extends Activity {
}
