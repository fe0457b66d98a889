package com.jalsafen.perksdk;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

public class PerkManager
{
    private static PerkListener mPerkListener = null;

    /**
     * Stores the key and context, then starts the id lookup. This overload registers no listener
     * and leaves any earlier one in place.
     */
    public static void startSession(Context context, String app_key)
	{
		Utils.m_strAppKey = app_key;
		Utils.setContext(context);
		Utils.setMainContext(context);
		Functions.getIdThread();
	}

	public static void startSession(Context context, String app_key, PerkListener perkEventListener)
	{
		Utils.m_strAppKey = app_key;
      Utils.setMainContext(context);
	  Utils.setContext(context);
      Functions.getIdThread();
      mPerkListener = perkEventListener;
	}

	/**
	 * True only when the stored status is exactly the string "true".
	 */
	public static boolean ALGetUserStatus()
	{
		if(Utils.m_strSdkStatus.equals("true"))
			return true;
		else
			return false;
	}

	public static void firePerkListener(String event)
	{
        if(mPerkListener != null)
            mPerkListener.onPerkEvent(event);
		// Only the name "Point Earned", ignoring case, sets this flag. The "Points earned" event
		// fired after ads differs in spelling and does not set it.
		if(event.equalsIgnoreCase("Point Earned"))
			Utils.m_pointEarned = true;
    }
	
	public static void ALSetUserStatus(Context context, String app_key)
	{
		Utils.m_objContext = context;
		Utils.m_strAppKey = app_key;
		(new Functions.toggleStatus()).execute();
	}
	
	// toggles the status only when it differs from the desired sdk status
	public static void ALSetUserStatus(Context context, String app_key, boolean desiredSDKValue)
	{
		// The status is kept as a string, so the boolean is compared through its text form, "true"
		// or "false".
		if (!Utils.m_strSdkStatus.equals(String.valueOf(desiredSDKValue)))
			ALSetUserStatus(context, app_key);
	}

	public static void showPortal(Context context, String app_key)
	{
		try
		{
			Utils.setContext(context);
			Utils.m_strAppKey = app_key;

			if (Utils.isNetworkAvailable(Utils.m_objContext))
			{
				// The portal opens only if INTERNET is among the permissions the app declares.
				// Otherwise a toast is shown and nothing opens.
				String[] permission = Utils.m_objPInfo.requestedPermissions;
				boolean flag = false;

				for (int i = 0; i < permission.length; i++)
				{
					if (permission[i].equals("android.permission.INTERNET"))
					{
						flag = true;
					}
				}

				if (!flag)
				{
					Toast.makeText(context, "Mandatory permissions not declared", Toast.LENGTH_SHORT).show();
					return;
				}

				Intent IntentToDialogBox;
				IntentToDialogBox = new Intent(context, PerkSDKActivity.class);
				IntentToDialogBox.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Utils.m_strAppKey = app_key;
				context.startActivity(IntentToDialogBox);
			}
			else
				Functions.networkIssueDialog();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();		
		}
	}

	public static String fetchNotifications()
	{
		return Utils.m_unclaimedEvents;
	}
	
	public static void claimNotificationPage(Context context)
	{
		Intent i = new Intent(context, PerkSDKActivity.class);
		// The claim page URL carries the app key and advertising id as query parameters.
		String url = URLConstants.claimNotificationURL + "?api_key=" + Utils.m_strAppKey + "&advertising_id=" + Utils.m_strAdvertisingId;
		i.putExtra("url", url);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);		
	}
	
	public static void claimPoints(Context context, String app_key)
	{
		try
		{
			Utils.setContext(context);
			boolean flag = false;

			String[] permission = Utils.m_objPInfo.requestedPermissions;
			for(int i=0; i<permission.length; i++)
			{
				if(permission[i].equals("android.permission.INTERNET"))
				{
					flag = true;
				}
			}

			if(!flag)
			{
				Toast.makeText(context, "Mandatory permissions not declared", Toast.LENGTH_SHORT).show();
				return;
			}

			Utils.m_strAppKey = app_key;
			Functions.onClaimButtonEvent();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public static void trackEvent(Context context, String app_key, String event_id, boolean displayCloseButton, PerkInterface onDialogBoxDismissListener)
	{
		trackEvent(context, app_key, event_id, displayCloseButton, onDialogBoxDismissListener, false);
	}


	
	public static void trackEvent(Context context, String app_key, String event_id, boolean displayCloseButton, PerkInterface onDialogBoxDismissListener, boolean portal_destination)
	{
		try
		{
			// A call made while a postEvent task is running is ignored, and its arguments are not
			// stored.
			if(Utils.m_objAsyncTaskTrackEvent != null && Utils.m_objAsyncTaskTrackEvent.getStatus() == AsyncTask.Status.RUNNING)
				return;

			Utils.m_strEventID = event_id;
			Utils.m_objPerkInterface = onDialogBoxDismissListener;
			Utils.m_bCloseButton = displayCloseButton;
			Utils.m_strAppKey = app_key;
			Utils.m_objContext = context;
			Utils.m_bPortalDestination = portal_destination;
			Utils.m_objAsyncTaskTrackEvent = (new Functions.postEvent());

			// Without SDK initialisation the state is still stored but nothing is sent, and the
			// listener gets "SDK Not Initialized".
			if(Utils.m_bInitSDK)
				Utils.m_objAsyncTaskTrackEvent.execute();
			else
				firePerkListener("SDK Not Initialized");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public static void launchDataPoints(Context context)
	{
                Utils.m_dataPointsRequest = true;
		Utils.setContext(context);
		Functions.loadDataPoints();
	}
	
	public static boolean launchLoginPage(Context context)
	{
		// Returns false without opening anything when a user is already logged in.
		if(Functions.isUserLoggedIn())
			return false;


		Utils.setContext(context);
		Functions.launchLoginPage();
		return true;
	}
	
	public static void logoutUser()
	{
		Functions.logoutALUser();
	}

	public static int getEventPoints()
	{
		// Throws NumberFormatException if the stored points are not an integer string.
		return Integer.parseInt(Utils.m_strEventPoints);
	}
	
	public static String getNotificationText()
	{
		return Utils.m_strNotificationText;		
	}
	
	public static String getAppsaholicUserID()
	{
		return Utils.m_strUserID;
	}
	
	public static String getAppsaholicAvailablePoints()
	{
		return Utils.m_strUserAvailablePoints;
	}
	
	public static String getAppsaholicUsername()
	{
		return Utils.m_strUserName;
	}
	
	public static String getAppsaholicPendingPoints()
	{
		return Utils.m_strUserPendingPoints;
	}
	
	public static void setAdBlockStatus(String status)
	{
		Utils.m_strAdBlockStatus = status;
	}

	public static String getAppKey()
	{
		return Utils.m_strAppKey;
	}

	public static String getPointsText()
	{
		return Utils.m_strEventExtra;
	}

	public static void suppressNotifications(boolean suppress)
	{
            Utils.m_suppressNotifications = suppress;
	}

	public static void showAlertInfo(Context context)
	{
		Utils.setContext(context);
		Functions.showAlertInfo(Utils.m_objContext);
	}

	// method is used to know if the user is from a country from which appsaholic is available for.
	public static boolean getPerkAvailable(String country_code)
	{
		// Matches the code against the supported country list, ignoring case.
		for (int i=0;i<Utils.m_Countries.length;++i) {
		  if (Utils.m_Countries[i].equalsIgnoreCase(country_code)) return true;
		}
		return false;
	}

	//Standalone methods
	public static void showAdUnit(String event_id)
	{
		Utils.m_strEventID = event_id;
		// Standalone mode makes the ad end report use the placement endpoint. FAN's report clears
		// the flag when it returns.
		Utils.m_bStandaloneAd = true;
		Utils.m_surveyWaterfallRequest = false;
		Functions.loadNotificationAd();
	}

	//Standalone methods
	public static void showVideoAdUnit(String event_id)
	{
		Utils.m_strEventID = event_id;
		Utils.m_bStandaloneAd = true;
		Utils.m_surveyWaterfallRequest = false;
		Functions.loadVideoAd(false);
		// Reset after the video load starts.
		AdsActivity.m_bFromWatch = false;
	}

	//Standalone methods
	public static void showDisplayAdUnit(String event_id)
	{
		Utils.m_strEventID = event_id;
		Utils.m_bStandaloneAd = true;
		Utils.m_surveyWaterfallRequest = false;
		Functions.loadDisplayAd();
	}

	//SubId methods
	public static void setSubId(String sub_id)
	{
		Utils.m_strSubId = sub_id;
	}
}
