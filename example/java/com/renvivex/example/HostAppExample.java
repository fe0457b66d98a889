package com.renvivex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.renvivex.Unity3d.combre.CombreUnityPlugin;
import com.renvivex.activities.CommercialBreakSDKActivity;
import com.renvivex.utils.CommercialBreakSDKUtils;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.AdServer;

/**
 * The host's part only: an app Activity hands itself to the SDK and Unity calls into
 * CombreUnityPlugin, against the ad-server stand-in; Robolectric is the Android device. The
 * UnityPlayer stand-in prints each message the SDK sends to the game.
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

    @Test
    public void run() throws Exception {
        AdServer server = AdServer.start();
        CommercialBreakSDKUtils.kWaterfall_API_URL = server.apiDomain() + "/waterfalls";
        CommercialBreakSDKUtils.kInHouseAd_API_URL = server.apiDomain() + "/waterfalls/ads.json";
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();

        CombreUnityPlugin.getInstance().setContext(app);
        CombreUnityPlugin.InitCombreNative("demo-app-key", "false");
        waitFor("NativeCallOnCommercialBreakSDKInit");
        CombreUnityPlugin.CheckIsCommercialBreakAvailable();
        waitFor("NativeCallOnCommercialBreakSDKIsAvailable");
        CombreUnityPlugin.CheckCommercialBreakSDKAdBlock();
        CombreUnityPlugin.ShowAdsCombreNative("{\"max_ads\":\"2\"}");

        // Android starts the break's activity that the SDK asked for.
        Intent intent = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(CommercialBreakSDKActivity.class, intent).setup();
        waitFor("NativeCallOnCommercialBreakComplete");
        server.stop();
    }

    /** Runs the app's main loop (and its clock) until Unity has received the given message. */
    private static void waitFor(String method) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (UnityPlayer.messages.stream().noneMatch(m -> m.contains("." + method + "("))) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Unity never received " + method);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
