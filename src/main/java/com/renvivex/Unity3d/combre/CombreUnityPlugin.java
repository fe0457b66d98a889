/*
 * Bridges a Unity game to the Commercial Break SDK. Unity calls the static entry points here, and
 * SDK events come back to the game through UnitySendMessage to the game object "CombreGO". The
 * static fields mContext and debugEnable are shared by every method and callback. setContext must
 * run before InitCombreNative, ShowAdsCombreNative or any debug alert, because each of those uses
 * mContext. When debugEnable is true, each event also shows a toast or dialog on the device.
 */
package com.renvivex.Unity3d.combre;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.renvivex.CommercialBreakSDK;
import com.renvivex.callbacks.Interfaces;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CombreUnityPlugin {

	/**
	 * The host activity, set by setContext. It is passed to the SDK at init and used to run debug
	 * alerts on the UI thread.
	 */
	private static Activity mContext;
	/**
	 * Set only by InitCombreNative and read by every callback to decide whether to show a debug
	 * alert.
	 */
	static Boolean debugEnable = false;

	private static CombreUnityPlugin m_instance;

	public static CombreUnityPlugin getInstance() {
		// Non thread-safe
		if (m_instance == null) {
			// The instance is created on first request and kept, so later calls return the same
			// object.
			m_instance = new CombreUnityPlugin();
		}

		return m_instance;
	}

	/**
	 * Called by setting the activity that was running
	 * 
	 * @param _cntxt
	 */
	public void setContext(Activity _cntxt) {
		mContext = _cntxt;
	}


	/**
	 * Commercial Break SDK Init callback
	 * 
	 */
	static Interfaces.CommercialBreakSDKInitCallback initCallback = new Interfaces.CommercialBreakSDKInitCallback() {

		@Override
		public void onCommercialBreakSDKInit() {

			// The third argument is the text Unity's handler receives; here it just repeats the
			// event name.
			UnityPlayer.UnitySendMessage("CombreGO",
					"NativeCallOnCommercialBreakSDKInit",
					"onCommercialBreakSDKInit");
			if (debugEnable) {
				m_instance.AlertDialog("Commercial Break Unity SDK",
						"onCommercialBreakSDKInit", "true");
			}

		}
	};

	/**
	 * Commercial Break Video callback
	 * 
	 */
	static Interfaces.CommercialBreakSDKVideoCallback videoCallback = new Interfaces.CommercialBreakSDKVideoCallback() {

		// Commercial break started
		@Override
		public void onCommercialBreakStart() {

			UnityPlayer.UnitySendMessage("CombreGO",
					"NativeCallOnCommercialBreakStart",
					"onCommercialBreakStart");
			if (debugEnable) {
				m_instance.AlertDialog("Commercial Break Unity SDK",
						"onCommercialBreakStart", "true");
			}
		}

		// An ad has started
		@Override
		public void onCommercialBreakAdStart() {
			UnityPlayer.UnitySendMessage("CombreGO",
					"NativeCallOnCommercialBreakAdStart",
					"onCommercialBreakAdStart");
			if (debugEnable) {
				m_instance.AlertDialog("Commercial Break Unity SDK",
						"onCommercialBreakAdStart", "true");
			}
		}

		// An ad has completed
		@Override
		public void onCommercialBreakAdComplete() {
			UnityPlayer.UnitySendMessage("CombreGO",
					"NativeCallOnCommercialBreakAdComplete",
					"onCommercialBreakAdComplete");
			if (debugEnable) {
				m_instance.AlertDialog("Commercial Break Unity SDK",
						"onCommercialBreakAdComplete", "true");
			}
		}

		// Commercial break completed
		@Override
		public void onCommercialBreakComplete(int maxAds, int successAds) {
			// Both counts go to Unity as one string, so maxAds 3 and successAds 2 arrive as "3-2"
			// for the Unity side to split.
			String response=String.valueOf(maxAds)+'-'+String.valueOf(successAds);
			UnityPlayer.UnitySendMessage("CombreGO",
					"NativeCallOnCommercialBreakComplete",
					response);
			if (debugEnable) { 
				m_instance.AlertDialog("OnCommercialBreakComplete", "maxAds:"
						+ maxAds + "  successAds:" + successAds, "false");
			}
		}
	};
	/**
	 * Commercial Break SDK Available callback
	 * 
	 */
	static Interfaces.CommercialBreakSDKAvailableCallback availableCallback = new Interfaces.CommercialBreakSDKAvailableCallback() {

		@Override
		public void onCommercialBreakSDKIsAvailable(boolean available) {
			// UnitySendMessage carries only strings, so the boolean is sent as the text "true" or
			// "false".
			String response = "false";
			if (available) {
				response="true";
			}

			UnityPlayer.UnitySendMessage("CombreGO",
					"NativeCallOnCommercialBreakSDKIsAvailable", response);
			if (debugEnable) { 
				m_instance.AlertDialog("Commercial Break Unity SDK",
						"onCommercialBreakSDKIsAvailable : " + response,
						"false");
			}
		}
	};

	// Ad Blocker detected
	static Interfaces.CommercialBreakSDKAdBlockCallback adBlockCallback = new Interfaces.CommercialBreakSDKAdBlockCallback() {
		public void onCommercialBreakSDKAdBlockDetected() {
			// Unlike the other callbacks, this one posts its message and alert through the UI
			// thread of mContext.
			mContext.runOnUiThread(new Runnable() {
				public void run() {
					UnityPlayer.UnitySendMessage("CombreGO",
							"NativeCommercialBreakSDKAdBlockCallback", "");
					if (debugEnable) { 
						m_instance.AlertDialog("Commercial Break Unity SDK",
								"Ad blocker detected!!!", "false");
					}
				}
			});
		}
	};

	/**
	 * Init Combre SDK with app identifier.
	 * 
	 * @param app_id
	 *            The app identifier
	 */
	public static void InitCombreNative(String app_id, String isDebugEnable) {

		// Only "true" in any letter case turns debug alerts on; any other text turns them off. A
		// null argument throws before init is reached.
		if (isDebugEnable.equalsIgnoreCase("true")) {
			debugEnable = true;
		} else {
			debugEnable = false;
		}

		// Uses the activity stored by setContext, so that call must come first.
		CommercialBreakSDK.init(mContext, app_id, initCallback);

	}

	/**
	 * Show Combre SDK native video ad player with params.
	 * 
	 * @param params
	 * 
	 */
	public static void ShowAdsCombreNative(String params) {

		Map<String, String> map;
		try {
			// The JSON text becomes showVideoAd's params, for example {"max_ads":"2"} limits the
			// break to two ads.
			map = jsonToMap(params);
			CommercialBreakSDK.showVideoAd(map, videoCallback);
		} catch (JSONException e) {
			// Show native video player with default params
 
			map = new HashMap<String, String>();
			// For malformed JSON an empty map is sent, so showVideoAd keeps its default max ads,
			// close button and countdown settings.
			CommercialBreakSDK.showVideoAd(map, videoCallback);
		}

	}

	/**
	 * Check is Commercial Break Available callback return true or false
	 * 
	 */
	public static void CheckIsCommercialBreakAvailable() {

		CommercialBreakSDK.isCommercialBreakAvailable(availableCallback);

	}

	/**
	 * Check Commercial Break SDK Ad Block.
	 * 
	 */
	public static void CheckCommercialBreakSDKAdBlock() {

		// This only registers the callback; it runs later, when the SDK reports an ad blocker.
		CommercialBreakSDK.setCommercialBreakSDKAdBlockCallback(adBlockCallback);

	}

	/**
	 * Helper AlertDialog display method.
	 * 
	 * @param title
	 * @param message
	 * @param isToast
	 *            "true" to show a toast instead of a dialog
	 */
	public static void AlertDialog(String title, String message,
			String isToast) {
		
		final String _title = title;
		final String _message = message;
		final String _isToast = isToast;

		// Each alert is also printed to standard output, so it shows in the log even when no UI
		// appears.
		System.out.println(title + "-" + message + "-" + isToast);
		// Toasts and dialogs are built on the activity's UI thread, so this helper can be called
		// from any thread.
		mContext.runOnUiThread(new Runnable() {
			public void run() {
				if (_isToast.equalsIgnoreCase("true")) {
					Toast.makeText(mContext, _message, Toast.LENGTH_SHORT)
							.show();

				} else {
					// The dialog can't be dismissed by tapping outside or pressing back; only its
					// OK button closes it.
					ContextThemeWrapper ctw = new ContextThemeWrapper(mContext,
							android.R.style.Theme_Holo_Light);
					AlertDialog.Builder builder = new AlertDialog.Builder(ctw);

					builder.setTitle(_title);
					builder.setMessage(_message).setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});

					AlertDialog alertDialog = builder.create();
					// Showing Alert Message
					alertDialog.show();
				}
			}
		});

	}

	/**
	 * 
	 * Helper jsonToMap method. helper method :-) to transforms parameters
	 * passed in SDK interface
	 * 
	 * 
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, String> jsonToMap(String json)
			throws JSONException {
		Map<String, String> map = new HashMap<String, String>();
		JSONObject jObject = new JSONObject(json);
		Iterator<?> keys = jObject.keys();

		while (keys.hasNext()) {
			String key = (String) keys.next();
			// getString also returns non-string values as text, so
			// {"max_ads":3,"close_button":false} yields "3" and "false", which showVideoAd then
			// parses.
			String value = jObject.getString(key);
			map.put(key, value);

		}
		return map;

	}

}
