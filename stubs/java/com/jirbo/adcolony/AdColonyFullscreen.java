/* Stand-in for the AdColony SDK (not the real SDK): only the members this project calls. */
package com.jirbo.adcolony;

import android.app.Activity;

public class AdColonyFullscreen extends Activity {
}
