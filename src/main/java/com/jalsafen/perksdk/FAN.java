/*
 * Loads an interstitial from the Facebook Audience Network SDK using the placement tag of the
 * current waterfall entry, shows it as soon as it loads, and calls Functions.loadAd if building or
 * loading it fails. Dismissing the ad starts adEndPOST, which reports the end to the server on a
 * background thread. On a good response it stores points and notification text in static Utils
 * fields and fires "Points earned". After that it routes the user based on the shared Utils flags
 * for standalone and unclaimed ads, and resets those flags.
 */
package com.jalsafen.perksdk;

import android.os.AsyncTask;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.jalsafen.perksdk.utils.Utils;
import com.renvivex.utils.WebService;
import com.renvivex.utils.WebServiceResponse;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class FAN
{
	/**
	 * Static so the anonymous listener can reach it; onAdLoaded shows whatever ad this field holds
	 * at that moment.
	 */
	static private InterstitialAd interstitialAd;

	public static void loadFANInterstitial()
	{
			// An index outside the waterfall list throws here, outside the try.
			String tag = Utils.m_arrWaterfall.get(Utils.m_nCurrentAdIndex).get("tag");

			try
			{
				interstitialAd = new InterstitialAd(Utils.getAppContext(), tag);

			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				// Returns before a listener is set, so no load starts for this entry.
				Functions.loadAd();
				return;
			}	
			
			interstitialAd.setAdListener(new InterstitialAdListener()
			{	
				@Override
				public void onError(Ad arg0, AdError arg1)
				{
					// A load error falls back the same way a construction failure does.
					Functions.loadAd();
				}
				
				@Override
				public void onAdLoaded(Ad ad)
				{
					interstitialAd.show();
				}
				
				@Override
				public void onAdClicked(Ad arg0)
				{
				}

				@Override
				public void onInterstitialDisplayed(Ad arg0)
				{

				}

				// Only dismissal triggers the end report, not display or click.
				@Override
				public void onInterstitialDismissed(Ad arg0)
				{
					(new adEndPOST("FAN")).execute();
				}
			});

			// Fired before loadAd, so the listener hears of it even if the load later fails.
			PerkManager.firePerkListener("Leaving application!");
			interstitialAd.loadAd();
	}

	
	/**
	 * Reports the finished FAN ad (or another source's, such as the video entries) to the server,
	 * then sends the user to the claim page, a return notification, or nowhere for standalone ads.
	 */
	static class adEndPOST extends AsyncTask<String, Void, WebServiceResponse>
	{
		private final String m_strAdSource;

		adEndPOST(String adSource)
		{
			m_strAdSource = adSource;
		}

		@Override
		protected WebServiceResponse doInBackground(String... arg0)
		{
			WebServiceResponse httpResponse = null;
			try
			{
				// With source FAN the body reads appsaholic_id=...&api_key=...&ad_source=FAN, and
				// one event parameter is added below.
				String postData = "appsaholic_id=" + Utils.m_strAppsaholicID + "&api_key=" + Utils.m_strAppKey +  "&ad_source=" + m_strAdSource;
				Log.w(Utils.TAG + "2", Utils.m_strEventID);
				String websiteUrl = URLConstants.ad_end;

				// Standalone ads go to a separate endpoint and send the event ID as placement_id
				// instead of event_id.
				if(Utils.m_bStandaloneAd)
				{
					postData = postData + "&placement_id=" + Utils.m_strEventID;
					websiteUrl = URLConstants.standaloneAdEnd;
				}
				else
					postData = postData + "&event_id=" + Utils.m_strEventID;

				httpResponse = WebService.postAPIResponse(websiteUrl, postData);
				Log.w(Utils.TAG, "from FAN");
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Stays null when building or sending the request throws.
			return httpResponse;
		}

		@Override
		protected void onPostExecute(WebServiceResponse httpResponse)
		{
				try
				{
					// Inside the try, so a failed request (a null response) is handled like any
					// other failed report.
					Log.w(Utils.TAG + "3", httpResponse.responseString);
					JSONObject jObject = new JSONObject(httpResponse.responseString);
					// The body is parsed before the status is checked, so a non-JSON error body
					// also ends in the catch.
					if (httpResponse.responseStatusCode == HttpURLConnection.HTTP_OK)
					{
						if (httpResponse.responseString != null && httpResponse.responseString.length() > 0)
						{
							// A missing data, notification, points or text key throws, which skips
							// the stored values and the "Points earned" event.
							JSONObject dataObject = jObject.getJSONObject("data");
							if (dataObject != null)
							{
								JSONObject notificationObject = dataObject.getJSONObject("notification");
								
								Utils.m_strEventPoints = dataObject.getString("points");
								Utils.m_strNotificationText = notificationObject.getString("text");
								PerkManager.firePerkListener("Points earned");
							}
						}
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}

				// Standalone ads stop here after clearing the flag, with no claim page,
				// notification or count refresh.
				if(Utils.m_bStandaloneAd)
				{
					Utils.m_bStandaloneAd = false;
					return;
				}

				// The claim page takes priority; otherwise a return notification appears only when
				// an event ID is set.
				if(Utils.m_bIsUnclaimed)
				{
					PerkManager.claimNotificationPage(Utils.getAppContext());
				}
				else
					if(!"".equals(Utils.m_strEventID)) Functions.showReturnNotification();

				// Cleared so the next ad does not reopen the claim page; the count refresh runs
				// whatever the report's outcome.
				Utils.m_bIsUnclaimed = false;
				(new Functions.updateNotificationCount()).execute();
					
		}
	}

}
