/*
 * Opens this ad source's page in PerkSDKWebView. The app key and appsaholic ID go in the URL, and
 * device info, locale and user agent go in a headers bundle. onAdComplete later reports the
 * finished ad with source TAP. The report's result stores points and notification text in Utils,
 * then a return notification is shown and the notification count refreshed.
 */
package com.jalsafen.perksdk;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import com.jalsafen.perksdk.sdkwebpage.PerkSDKWebView;
import com.jalsafen.perksdk.utils.Utils;
import com.renvivex.utils.WebService;
import com.renvivex.utils.WebServiceResponse;

import java.net.HttpURLConnection;
import java.util.Locale;

import org.json.JSONObject;

public class TapSense
{
    public static void loadTapSense()
    {
		Intent i = new Intent(Utils.getAppContext(), PerkSDKWebView.class);
		// The query is appended directly to URLConstants.tapsenseURL, so that constant must end
		// ready for a first parameter.
		String tapsenseUrlLocation = URLConstants.tapsenseURL + "api_key=" + Utils.m_strAppKey + "&appsaholic_id=" + Utils.m_strAppsaholicID;

		i.putExtra("url", tapsenseUrlLocation);
		Bundle extra = new Bundle();
		extra.putString("Device-Info", Utils.getDeviceInfo());
		extra.putString("Accept-Language", Locale.getDefault().toString());
		extra.putString("User-Agent", Utils.userAgent);
		// The headers travel as a Bundle under the extra key com.android.browser.headers, beside
		// the url extra.
		i.putExtra("com.android.browser.headers", extra);
		// The listener is told only after startActivity returns without throwing.
		Utils.getAppContext().startActivity(i);
		PerkManager.firePerkListener("Leaving application");
    }

	/**
	 * Nothing here runs on its own; a caller must invoke this when the ad finishes.
	 */
	public static void onAdComplete()
	{
		(new adEndPOST()).execute();
	}
	
	private static class adEndPOST extends AsyncTask<String, Void, WebServiceResponse>
	{
		@Override
		protected WebServiceResponse doInBackground(String... arg0)
		{
			WebServiceResponse httpResponse = null;
			try
			{
				String postData = "appsaholic_id=" + Utils.m_strAppsaholicID + "&api_key="  + Utils.m_strAppKey +  "&event_id=" + Utils.m_strEventID + "&ad_source=TAP";
				Log.w(Utils.TAG + "2", Utils.m_strEventID);
				httpResponse = WebService.postAPIResponse(URLConstants.ad_end, postData);
				Log.w(Utils.TAG, "from PNV");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return httpResponse;
		}
		
		
	@Override
	protected void onPostExecute(WebServiceResponse httpResponse)
	{
			try
			{
				// A null response or non-JSON body throws here and is caught, skipping the stored
				// points.
				JSONObject jObject = new JSONObject(httpResponse.responseString);
				if (httpResponse.responseStatusCode == HttpURLConnection.HTTP_OK)
				{
					if (httpResponse.responseString != null && httpResponse.responseString.length() > 0)
					{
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
			
			// The return notification is shown whatever the report's outcome, with no claim-page
			// or event-ID check.
			Functions.showReturnNotification();
			(new Functions.updateNotificationCount()).execute();
		}
	}
}
