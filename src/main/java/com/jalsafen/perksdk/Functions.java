package com.jalsafen.perksdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.jalsafen.perksdk.sdkads.AdActivity;
import com.jalsafen.perksdk.sdkconfig.PerkInfoManager;
import com.jalsafen.perksdk.sdkui.CommonViews;
import com.jalsafen.perksdk.utils.Utils;
import com.renvivex.CommercialBreakSDK;
import com.renvivex.callbacks.Interfaces;
import com.renvivex.utils.WebService;
import com.renvivex.utils.WebServiceResponse;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The older call surface's work against the older API (URLConstants): the session, the status,
 * tracked events with their earning dialog and ad waterfall, and the placements' waterfalls. What
 * it learns is kept in Utils, where PerkManager's getters read it.
 */
public class Functions
{
	/**
	 * Held so hideProgress can dismiss it; null while no progress dialog is known.
	 */
	private static ProgressDialog m_progressDialog;

	/**
	 * Both values are read at call time, so the key and the session's appsaholic id must be stored
	 * first.
	 */
	private static String keyParams()
	{
		return "api_key=" + Utils.m_strAppKey + "&appsaholic_id=" + Utils.m_strAppsaholicID;
	}

	/**
	 * A request from a background task: a failure is printed and gives null.
	 */
	private static WebServiceResponse request(boolean post, String url, String params)
	{
		try
		{
			return post ? WebService.postAPIResponse(url, params) : WebService.getAPIResponse(url, params);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A null response or a body without "data" throws; every caller catches it.
	 */
	private static JSONObject data(WebServiceResponse httpResponse) throws Exception
	{
		return new JSONObject(httpResponse.responseString).getJSONObject("data");
	}

	/**
	 * Starts the commercial break SDK that plays the video entries, then, on a background thread,
	 * looks up the advertising id and opens the session: appsaholic id, status, user, unclaimed
	 * count and countries. m_bInitSDK is set once the session is stored.
	 */
	public static void getIdThread()
	{
		final Context context = Utils.getAppContext();
		// CommercialBreakSDK.init needs an Activity; with any other context it is not started
		// here.
		if (context instanceof Activity)
			CommercialBreakSDK.init((Activity) context, Utils.m_strAppKey, null);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// The advertising-id lookup blocks, which is why this runs off the main
					// thread.
					PerkInfoManager.adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
					Utils.m_strAdvertisingId = PerkInfoManager.adInfo.getId();
					// The access token is read from preferences; after a logout it is the empty
					// string.
					WebServiceResponse httpResponse = WebService.postAPIResponse(URLConstants.session, "api_key=" + Utils.m_strAppKey
							+ "&advertising_id=" + Utils.m_strAdvertisingId + "&sub_id=" + Utils.m_strSubId + "&access_token=" + Utils.getStringPref("access_token"));
					// A missing field throws out of the rest, so fields above it may be updated
					// while m_bInitSDK stays false.
					JSONObject dataObject = new JSONObject(httpResponse.responseString).getJSONObject("data");
					Utils.m_strAppsaholicID = dataObject.getString("appsaholic_id");
					Utils.m_strSdkStatus = dataObject.getString("status");
					JSONObject userObject = dataObject.getJSONObject("user");
					Utils.m_strUserID = userObject.getString("id");
					Utils.m_strUserName = userObject.getString("name");
					Utils.m_strUserAvailablePoints = userObject.getString("available_points");
					Utils.m_strUserPendingPoints = userObject.getString("pending_points");
					Utils.m_unclaimedEvents = dataObject.getString("unclaimed_events");
					JSONArray countries = dataObject.getJSONArray("countries");
					String[] codes = new String[countries.length()];
					for (int i = 0; i < codes.length; i++)
						codes[i] = countries.getString(i);
					Utils.m_Countries = codes;
					// Set last, so true means every field above was stored.
					Utils.m_bInitSDK = true;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Flips the SDK status on the server and keeps the answer.
	 */
	public static class toggleStatus extends AsyncTask<String, Void, WebServiceResponse>
	{
		@Override
		protected WebServiceResponse doInBackground(String... arg0)
		{
			return request(true, URLConstants.toggleStatus, keyParams());
		}

		@Override
		protected void onPostExecute(WebServiceResponse httpResponse)
		{
			try
			{
				// On a failed request or missing field the previous status is kept.
				Utils.m_strSdkStatus = data(httpResponse).getString("status");
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Tracks Utils.m_strEventID: keeps its points, text, extra and ad waterfall, then shows the
	 * earning dialog. A refused event is passed to the listener with the server's message.
	 */
	public static class postEvent extends AsyncTask<String, Void, WebServiceResponse>
	{
		@Override
		protected WebServiceResponse doInBackground(String... arg0)
		{
			return request(true, URLConstants.event, keyParams() + "&event_id=" + Utils.m_strEventID
						+ "&sub_id=" + Utils.m_strSubId + "&ad_block_status=" + Utils.m_strAdBlockStatus);
		}

		@Override
		protected void onPostExecute(WebServiceResponse httpResponse)
		{
			try
			{
				JSONObject jObject = new JSONObject(httpResponse.responseString);
				// The body is parsed before the status check, so a refusal's message can be passed
				// to the listener; nothing is stored then.
				if (httpResponse.responseStatusCode != HttpURLConnection.HTTP_OK)
				{
					PerkManager.firePerkListener(jObject.getString("message"));
					return;
				}
				JSONObject dataObject = jObject.getJSONObject("data");
				Utils.m_strEventPoints = dataObject.getString("points");
				Utils.m_strNotificationText = dataObject.getString("text");
				Utils.m_strEventExtra = dataObject.getString("extra");
				// Read by adEndPOST after the ad to choose the claim page over the return
				// notification.
				Utils.m_bIsUnclaimed = dataObject.getBoolean("unclaimed");
				Utils.m_arrWaterfall = waterfall(dataObject.getJSONArray("waterfall"));
				// Firing "Point Earned" also sets Utils.m_pointEarned.
				PerkManager.firePerkListener("Point Earned");
				showEarningDialog();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	private static ArrayList<HashMap<String, String>> waterfall(JSONArray jArray) throws Exception
	{
		ArrayList<HashMap<String, String>> arrWaterfall = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < jArray.length(); i++)
		{
			HashMap<String, String> entry = new HashMap<String, String>();
			entry.put("name", jArray.getJSONObject(i).getString("name"));
			// name is required and throws when missing; tag falls back to an empty string.
			entry.put("tag", jArray.getJSONObject(i).optString("tag"));
			arrWaterfall.add(entry);
		}
		return arrWaterfall;
	}

	/**
	 * What the tracked event earned, with "Claim"; with the close button the dialog may also be
	 * closed without claiming. Its dismissal is passed to the trackEvent caller's PerkInterface.
	 */
	private static void showEarningDialog()
	{
		// When suppressed, no dialog shows and the PerkInterface hears no dismissal.
		if (Utils.m_suppressNotifications)
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(Utils.getAppContext());
		builder.setMessage(Utils.m_strNotificationText + "\n" + Utils.m_strEventExtra);
		// Without the close button the dialog cannot be cancelled, so Claim is the only way out.
		builder.setCancelable(Utils.m_bCloseButton);
		builder.setPositiveButton("Claim", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				onClaimButtonEvent();
			}
		});
		if (Utils.m_bCloseButton)
			builder.setNegativeButton("Close", null);
		AlertDialog alertDialog = builder.create();
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			public void onDismiss(DialogInterface dialog)
			{
				if (Utils.m_objPerkInterface != null)
					Utils.m_objPerkInterface.showEarningDialog();
			}
		});
		alertDialog.show();
	}

	/**
	 * Claims the tracked event: the claim page when the event is to end in the portal, otherwise
	 * its ad waterfall from the top.
	 */
	public static void onClaimButtonEvent()
	{
		if (Utils.m_bPortalDestination)
		{
			PerkManager.claimNotificationPage(Utils.getAppContext());
			return;
		}
		// Starts at -1 because loadAd increments before reading, so the first entry tried is index
		// 0.
		Utils.m_nCurrentAdIndex = -1;
		loadAd();
	}

	/**
	 * Tries the next waterfall entry by its name; each failing source calls this again. When the
	 * waterfall is used up the fail alert shows.
	 */
	public static void loadAd()
	{
		Utils.m_nCurrentAdIndex++;
		// Also covers an empty waterfall: index 0 is already past the end, so the fail alert shows
		// at once.
		if (Utils.m_nCurrentAdIndex >= Utils.m_arrWaterfall.size())
		{
			hideProgress();
			CommonViews.showAlertFail(Utils.getAppContext());
			return;
		}
		String name = Utils.m_arrWaterfall.get(Utils.m_nCurrentAdIndex).get("name");
		// Unknown names fall to the last branch, which moves on to the next entry; each call
		// advances the index, so the chain ends at the waterfall's end.
		if (name.equalsIgnoreCase("FAN"))
			FAN.loadFANInterstitial();
		else if (name.equalsIgnoreCase("Pollfish"))
			Pollfish.loadPollfish();
		else if (name.equalsIgnoreCase("TapSense"))
			TapSense.loadTapSense();
		else if (name.equalsIgnoreCase("video"))
			loadVideo();
		else
			loadAd();
	}

	/**
	 * One commercial break ad; a watched one is reported like FAN's, a missed one hands on.
	 */
	private static void loadVideo()
	{
		Map<String, String> params = new HashMap<String, String>();
		// Each video entry plays a single ad.
		params.put("max_ads", "1");
		CommercialBreakSDK.showVideoAd(params, new Interfaces.CommercialBreakSDKVideoCallback()
		{
			public void onCommercialBreakStart() {}

			public void onCommercialBreakAdStart() {}

			public void onCommercialBreakAdComplete() {}

			public void onCommercialBreakComplete(int maxAds, int successAds)
			{
				// At least one watched ad is reported with source "VID"; none hands on to the next
				// entry.
				if (successAds > 0)
					(new FAN.adEndPOST("VID")).execute();
				else
					loadAd();
			}
		});
		// Fired as soon as the ad is requested; the text has no trailing "!", unlike FAN's.
		PerkManager.firePerkListener("Leaving application");
	}

	/**
	 * Refreshes the unclaimed events count.
	 */
	public static class updateNotificationCount extends AsyncTask<String, Void, WebServiceResponse>
	{
		@Override
		protected WebServiceResponse doInBackground(String... arg0)
		{
			return request(false, URLConstants.unclaimedCount, keyParams());
		}

		@Override
		protected void onPostExecute(WebServiceResponse httpResponse)
		{
			try
			{
				// Kept as the server's string, which fetchNotifications returns.
				Utils.m_unclaimedEvents = data(httpResponse).getString("unclaimed_events");
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * The return notification for the points just earned, unless notifications are suppressed.
	 */
	public static void showReturnNotification()
	{
		if (Utils.m_suppressNotifications)
			return;
		// The event points are parsed from their string here, so a non-integer value throws before
		// any notification shows.
		PerkManager.setCurrentAdPoints(PerkManager.getEventPoints());
		CommonViews.setNotificationContext(Utils.getAppContext());
		CommonViews.showReturnNotification();
	}

	/**
	 * Surveys: the survey waterfall of the current placement.
	 */
	public static void loadDataPoints()
	{
		(new placementWaterfall()).execute("survey");
	}

	public static void loadNotificationAd()
	{
		(new placementWaterfall()).execute("notification");
	}

	public static void loadVideoAd(boolean fromWatch)
	{
		// Set before the task starts; the waterfall itself is played later, in onPostExecute.
		AdActivity.m_bFromWatch = fromWatch;
		(new placementWaterfall()).execute("video");
	}

	public static void loadDisplayAd()
	{
		(new placementWaterfall()).execute("display");
	}

	/**
	 * Fetches the waterfall of the given type for the placement in Utils.m_strEventID and plays
	 * it from the top.
	 */
	private static class placementWaterfall extends AsyncTask<String, Void, WebServiceResponse>
	{
		@Override
		protected WebServiceResponse doInBackground(String... type)
		{
			// type[0] is the single execute argument: survey, notification, video or display.
			return request(false, URLConstants.placementWaterfall, keyParams() + "&placement_id=" + Utils.m_strEventID + "&type=" + type[0]);
		}

		@Override
		protected void onPostExecute(WebServiceResponse httpResponse)
		{
			try
			{
				Utils.m_arrWaterfall = waterfall(data(httpResponse).getJSONArray("waterfall"));
			}
			catch (Exception ex)
			{
				// Any failure leaves an empty waterfall, so loadAd goes straight to the fail
				// alert.
				Utils.m_arrWaterfall = new ArrayList<HashMap<String, String>>();
			}
			Utils.m_nCurrentAdIndex = -1;
			loadAd();
		}
	}

	public static void showProgress()
	{
		m_progressDialog = ProgressDialog.show(Utils.getAppContext(), "", "Loading…");
	}

	public static void hideProgress()
	{
		if (m_progressDialog != null)
			m_progressDialog.dismiss();
		// Cleared so a second call does nothing.
		m_progressDialog = null;
	}
}
