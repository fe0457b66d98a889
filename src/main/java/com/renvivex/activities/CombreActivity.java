package com.renvivex.activities;

import android.app.Activity;

/**
 * Base activity of the SDK's screens; isActive is true while the activity is resumed.
 */
public class CombreActivity extends Activity {
    protected boolean isActive = false;

    @Override
    protected void onResume() {
        // Set before calling super, so subclass code after super.onResume already sees true.
        isActive = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isActive = false;
        super.onPause();
    }
}
