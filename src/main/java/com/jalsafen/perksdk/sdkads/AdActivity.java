/*
 * Starts a commercial break as soon as the activity is created, then finishes once the break
 * completes. When AdEventActivity holds a tracked event, that event supplies the break's ad count
 * and countdown setting. A break with at least one watched ad is reported through adWatched;
 * otherwise the fail alert shows.
 */
package com.jalsafen.perksdk.sdkads;

import android.os.Bundle;

import com.jalsafen.perksdk.sdkui.CommonViews;
import com.jalsafen.perksdk.utils.Utils;
import com.renvivex.CommercialBreakSDK;
import com.renvivex.callbacks.Interfaces;

import java.util.HashMap;
import java.util.Map;

/**
 * Partner "COM": plays a commercial break through CommercialBreakSDK.showVideoAd, reports a
 * watched ad to its event and finishes. A tracked event gives the break's ad count and countdown.
 */
public class AdActivity extends AdEventActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<String, String> params = new HashMap<String, String>();
        // With only a claimed event set, the map stays empty.
        if (trackEvent != null) {
            params.put("max_ads", String.valueOf(trackEvent.getMaxAds()));
            params.put("show_countdown_screen", trackEvent.getShowCountDown());
        }
        CommercialBreakSDK.showVideoAd(params, new Interfaces.CommercialBreakSDKVideoCallback() {
            @Override
            public void onCommercialBreakStart() {
            }

            @Override
            public void onCommercialBreakAdStart() {
            }

            @Override
            public void onCommercialBreakAdComplete() {
            }

            @Override
            public void onCommercialBreakComplete(int maxAds, int successAds) {
                // successAds counts the ads watched: 0 of 2 shows the fail alert, while 1 of 2
                // already counts as watched.
                if (successAds < 1) {
                    CommonViews.showAlertFail(Utils.getAppContext());
                } else {
                    adWatched();
                }
                // Reached on both paths, so the host's activity returns either way.
                finish();
            }
        });
    }
}
