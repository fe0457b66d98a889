/*
 * Calls CombreUnityPlugin through its static native entry points, as Unity does. It checks the
 * messages UnityPlayer records, each written as "CombreGO.Method(argument)". The before step
 * clears earlier messages and gives the plug-in the host activity before any InitCombreNative
 * call. A break is played by building the CommercialBreakSDKActivity that ShowAdsCombreNative
 * started. The second InitCombreNative argument is a debug flag passed as text; "TRUE" makes each
 * callback show as a toast or a dialog.
 */
package com.renvivex.Unity3d.combre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;

import com.facebook.ads.InterstitialAdActivity;
import com.renvivex.BreakHarness;
import com.renvivex.activities.CommercialBreakSDKActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Unity's calls into the plug-in, and the messages it sends back to "CombreGO". */
public class CombreUnityPluginTest extends BreakHarness {

    @Before
    public void unity() {
        UnityPlayer.messages.clear();
        CombreUnityPlugin.getInstance().setContext(host);
    }

    /**
     * Polls until the prefixed message has been recorded. Messages stay in the list, so a match
     * from earlier in the test also ends a later wait.
     */
    private void waitFor(String message) {
        pumpUntil(() -> UnityPlayer.messages.contains("CombreGO." + message));
    }

    /**
     * Params arrive as a JSON string. The activity is built by hand because Robolectric only
     * records the start intent.
     */
    private void playBreakFromUnity(String params) {
        CombreUnityPlugin.ShowAdsCombreNative(params);
        Intent intent = shadowOf(host).getNextStartedActivity();
        Robolectric.buildActivity(CommercialBreakSDKActivity.class, intent).setup();
    }

    @Test
    public void unityInitsChecksAndPlaysABreak() throws Exception {
        waterfall("default", "fan", "fan-1", false);
        CombreUnityPlugin.InitCombreNative("unity-key", "false");
        waitFor("NativeCallOnCommercialBreakSDKInit(onCommercialBreakSDKInit)");
        CombreUnityPlugin.CheckIsCommercialBreakAvailable();
        waitFor("NativeCallOnCommercialBreakSDKIsAvailable(true)");
        playBreakFromUnity("{\"max_ads\":\"2\"}");
        waitFor("NativeCallOnCommercialBreakComplete(2-2)");
        // Each of the two ads sends its own AdComplete message.
        assertEquals(2, UnityPlayer.messages.stream().filter(m -> m.contains("AdComplete")).count());
    }

    @Test
    public void unityHearsOfAnAdBlocker() throws Exception {
        waterfall("default", "fan", "", false);
        CombreUnityPlugin.InitCombreNative("unity-key", "false");
        waitFor("NativeCallOnCommercialBreakSDKInit(onCommercialBreakSDKInit)");
        // Removing the FAN interstitial activity makes the fan entry fail. Unity then gets the
        // ad-block callback and a 1-0 finish.
        shadowOf(host.getPackageManager()).removeActivity(new ComponentName(host, InterstitialAdActivity.class));
        CombreUnityPlugin.CheckCommercialBreakSDKAdBlock();
        playBreakFromUnity("{\"max_ads\":\"1\"}");
        waitFor("NativeCommercialBreakSDKAdBlockCallback()");
        waitFor("NativeCallOnCommercialBreakComplete(1-0)");
    }

    @Test
    public void debugShowsEachCallbackAsAToastOrDialog() throws Exception {
        CombreUnityPlugin.InitCombreNative("unity-key", "TRUE");
        waitFor("NativeCallOnCommercialBreakSDKInit(onCommercialBreakSDKInit)");
        assertEquals("onCommercialBreakSDKInit", ShadowToast.getTextOfLatestToast());
        CombreUnityPlugin.CheckIsCommercialBreakAvailable();
        waitFor("NativeCallOnCommercialBreakSDKIsAvailable(true)");
        // With debug on, the availability answer appears as a dialog whose message holds the
        // callback name and its value.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("onCommercialBreakSDKIsAvailable : true", shadowOf(dialog).getMessage().toString());
        // A second init switches debug off again, because the plug-in is one shared instance.
        CombreUnityPlugin.InitCombreNative("unity-key", "false");
    }

    @Test
    public void badParamsPlayWithTheDefaults() throws Exception {
        // jsonToMap turns a number into its text, 3 into "3", and throws JSONException for text
        // that is not JSON.
        assertEquals("3", CombreUnityPlugin.jsonToMap("{\"max_ads\":3}").get("max_ads"));
        try {
            CombreUnityPlugin.jsonToMap("max_ads=3");
            throw new AssertionError("no JSONException");
        } catch (JSONException expected) {
        }
        // Init sets max_ads to 1, so the unreadable "max_ads=3" falls back to that value. The
        // break ends 1-1 instead of trying three ads, and it still reports its start.
        server.data.getJSONObject("init").put("max_ads", 1);
        waterfall("default", "fan", "fan-1", false);
        CombreUnityPlugin.InitCombreNative("unity-key", "false");
        waitFor("NativeCallOnCommercialBreakSDKInit(onCommercialBreakSDKInit)");
        playBreakFromUnity("max_ads=3");
        waitFor("NativeCallOnCommercialBreakComplete(1-1)");
        assertTrue(UnityPlayer.messages.contains("CombreGO.NativeCallOnCommercialBreakStart(onCommercialBreakStart)"));
    }
}
