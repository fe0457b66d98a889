package com.jalsafen.perksdk.sdkads;

import android.app.Activity;
import android.os.Bundle;

import com.jalsafen.perksdk.sdkevents.ClaimEvent;
import com.jalsafen.perksdk.sdkevents.TrackEvent;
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
public class AdActivity extends Activity {
    private static boolean onlyAds, passive;
    /** Set when the ad was asked for from the portal's watch link. */
    public static boolean m_bFromWatch;
    private static ClaimEvent claimEvent;
    private static TrackEvent trackEvent;

    public static void setAdOptions(boolean isOnlyAds, boolean isFromPortal, boolean isPassive) {
        onlyAds = isOnlyAds;
        m_bFromWatch = isFromPortal;
        passive = isPassive;
    }

    /** The event the ads are watched for: a claimed one, or (with only ads) a tracked one. */
    public static void setEvents(ClaimEvent claim, TrackEvent track) {
        claimEvent = claim;
        trackEvent = track;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<String, String> params = new HashMap<String, String>();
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
                if (successAds < 1) {
                    CommonViews.showAlertFail(Utils.getAppContext());
                } else if (claimEvent != null) {
                    claimEvent.adWatched();
                } else if (trackEvent != null) {
                    trackEvent.adWatched();
                }
                finish();
            }
        });
    }
}
