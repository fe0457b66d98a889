/*
 * Runs a Pollfish survey as one ad source. loadPollfish shows progress and sends a start request
 * (adStartPOST). On success, the returned sub_id, or "0" when the response has no data object,
 * goes to startPollfish, which initialises the Pollfish SDK with its callbacks. On any failure,
 * progress is hidden and Functions.loadAd is called. The callbacks share Utils.m_surveyIncomplete:
 * it is set "true" on open and "false" on completion, and the closed callback reads it to decide
 * on the return notification. Completion sends adEndPOST, which stores points and notification
 * text and refreshes the notification count. Utils.getAppContext() is cast to Activity throughout,
 * so it must be one here.
 */
package com.jalsafen.perksdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;
import com.pollfish.main.PollFish;
import com.jalsafen.perksdk.utils.Utils;
import com.renvivex.utils.WebService;
import com.renvivex.utils.WebServiceResponse;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class Pollfish
{

	public static void loadPollfish()
	{
		// Progress is shown before the start request and hidden by the survey received or not
		// available callbacks, or by a failed start.
		Functions.showProgress();
		(new adStartPOST()).execute();
	}

	
	public static void startPollfish(String subId)
	{
		// Called from onPostExecute, so it runs on the UI thread; a context that is not an
		// Activity throws ClassCastException at this cast.
		PollFish.customInit((Activity)Utils.getAppContext(), "YOUR_POLLFISH_API_KEY", Position.BOTTOM_LEFT, 5,
			new PollfishSurveyReceivedListener() {

				@Override
				public void onPollfishSurveyReceived(boolean playfulSurvey, int surveyPrice) {
					// Hides the progress shown in loadPollfish once a survey is ready.
					Functions.hideProgress();
					Log.v("Pollfish", "Pollfish survey received - Playful survey: " + playfulSurvey + " with price: " + surveyPrice);
				}
			}, new PollfishSurveyNotAvailableListener() {

				@Override
				public void onPollfishSurveyNotAvailable() {
					Functions.hideProgress();
					Log.v("Pollfish", "Survey not available!");

					// Both buttons finish the activity; only Continue also calls Functions.loadAd.
					AlertDialog.Builder builder = new AlertDialog.Builder(Utils.getAppContext());
					builder.setMessage("No surveys available right now.  Try again later.");
					builder.setCancelable(true);
					builder.setPositiveButton("Continue", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							((Activity) Utils.getAppContext()).finish();
							Functions.loadAd();
						}
					});

					builder.setNegativeButton("Back", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							((Activity) Utils.getAppContext()).finish();
						}
					});

					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			}, new PollfishSurveyCompletedListener() {

				@Override
				public void onPollfishSurveyCompleted(boolean playfulSurvey, int surveyPrice) {
					// Clearing the flag lets the closed callback show the return notification.
					Utils.m_surveyIncomplete = "false";
					Log.v("Pollfish", "Pollfish survey completed - Playful survey: " + playfulSurvey + " with price: " + surveyPrice);
					(new adEndPOST()).execute();
				}
			}, new PollfishOpenedListener() {

				@Override
				public void onPollfishOpened() {
					Log.v("Pollfish", "Survey opened!");
					// Set on open, so a survey closed before completion skips the return
					// notification.
					Utils.m_surveyIncomplete = "true";
				}
			}, new PollfishClosedListener() {

				@Override
				public void onPollfishClosed() {
					((Activity) Utils.getAppContext()).finish();
					Log.v("Pollfish", "Survey Closed!");
					if(Utils.m_bIsUnclaimed)
					{
						PerkManager.claimNotificationPage(Utils.getAppContext());
					}
					else
					{
						if(!"".equals(Utils.m_strEventID) && Utils.m_surveyIncomplete != "true") Functions.showReturnNotification();
					}
					
					// Both flags are reset so the next survey starts clean.
					Utils.m_surveyIncomplete = "false";
					Utils.m_bIsUnclaimed = false;
				}
			}, new PollfishUserNotEligibleListener() {

				@Override
				public void onUserNotEligible() {
					Log.v("Pollfish", "onUserNotEligible()");

					// Same two-button dialog as the not-available case.
					AlertDialog.Builder builder = new AlertDialog.Builder(Utils.getAppContext());
					builder.setMessage("You aren't eligible for a survey right now.  Try again later.");
					builder.setCancelable(true);
					builder.setPositiveButton("Continue", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							((Activity) Utils.getAppContext()).finish();
							Functions.loadAd();
						}
					});

					builder.setNegativeButton("Back", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							((Activity) Utils.getAppContext()).finish();
						}
					});

					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			},
			null, subId);
	}

	
	private static class adStartPOST extends AsyncTask<String, Void, WebServiceResponse>
	{
		@Override
		protected WebServiceResponse doInBackground(String... arg0)
		{
			WebServiceResponse httpResponse = null;
			try
			{
				// With an empty event ID the body is just
				// api_key=...&appsaholic_id=...&provider=PLF.
				String postData = "api_key=" + Utils.m_strAppKey + "&appsaholic_id=" + Utils.m_strAppsaholicID + "&provider=PLF";
				if (!"".equals(Utils.m_strEventID))
					postData = postData + "&event_id=" + Utils.m_strEventID;

				// The start request is sent as a PUT, unlike the end report's POST.
				httpResponse = WebService.putAPIResponse(URLConstants.pollFishURlSecondary, postData);
			} catch (Exception e)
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
					// A null response or non-JSON body throws here and lands in the catch, which
					// hides progress and moves on.
					JSONObject jObject = new JSONObject(httpResponse.responseString);
					if (jObject != null)
					{
						if (httpResponse.responseStatusCode == HttpURLConnection.HTTP_OK)
						{
							// optJSONObject gives null for a missing data key, so the survey still
							// starts with "0"; a data object lacking sub_id throws instead.
							JSONObject dataObject = jObject.optJSONObject("data");
							if (dataObject != null)
							{
								Pollfish.startPollfish(dataObject.getString("sub_id"));
							}
							else
							{
								Pollfish.startPollfish("0");
							}
						}
						else
						{
							// A refused start hands on to the next ad source, as a failed load does.
							Functions.hideProgress();
							Functions.loadAd();
						}
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					Functions.hideProgress();
					Functions.loadAd();
				}
		}
	}

	private static class adEndPOST extends AsyncTask<String, Void, WebServiceResponse>
	{
		@Override
		protected WebServiceResponse doInBackground(String... arg0)
		{
			WebServiceResponse httpResponse = null;
			try
			{
				// Here event_id is always sent, even when empty, unlike the start request.
				String postData = "appsaholic_id=" + Utils.m_strAppsaholicID + "&api_key=" + Utils.m_strAppKey +  "&event_id=" + Utils.m_strEventID + "&ad_source=PLF";

				httpResponse = WebService.postAPIResponse(URLConstants.ad_end, postData);
				Log.w(Utils.TAG, "from PLF");
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return httpResponse;
		}

		@Override
		protected void onPostExecute(WebServiceResponse httpResponse)
		{
				// There is no claim page or return notification here, since the closed callback
				// handles those; a parse or key failure only skips the stored points.
				try
				{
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
				} catch (Exception ex)
				{
					ex.printStackTrace();
				}

					(new Functions.updateNotificationCount()).execute();
		}
	}
}
