/*
 * Shows YuMe preroll ads through the YuMeInterface singleton, with state in static fields. startAd
 * marks streaming mode, stores the parent view and callback, and asks the interface to initialise
 * the SDK; the interface then calls doInit and doFinish. On a successful init, loadYuMe checks for
 * a ready ad, builds a full-size FrameLayout and adds it to the parent. After a 50 ms timer it
 * displays the ad into that layout on the UI thread, and finishAd removes the layout and reports
 * the result.
 */
package com.renvivex.adsdks.yume;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.renvivex.activities.CommercialBreakSDKActivity;
import com.renvivex.adsdks.AdSDKCallback;
import com.renvivex.adsdks.common.CombreAd;
import com.renvivex.utils.CommercialBreakSDKUtils;

import java.util.Timer;
import java.util.TimerTask;

public class PerkYumeAd extends CombreAd
{
	//all the Yume variables
	
	static FrameLayout fLayout = null;
	/**
	 * YuMeInterface forwards init and finish events to this class only while this is true.
	 */
	public static boolean m_bIsFromStreamingMode = false;
	
	/**
	 * Passed to the SDK as the status and title bar height in YuMeInterface.YuMeApp_GetAdViewInfo.
	 */
	public static int STATUS_BAR_AND_TITLE_BAR_HEIGHT = 0;
	
	/**
	 * Set by startAd; stopAd, loadYuMe and the display runnable use it, so startAd must run first.
	 */
	static YuMeInterface yumeInterface = null;
	

	public static void startAd(RelativeLayout parentView, String identifier, String url, int ad_duration_min, AdSDKCallback callback)
	{
		CommercialBreakSDKUtils.cbsLog("YuMe startAd");
		
		m_ad_duration_min = ad_duration_min;	
		m_bIsFromStreamingMode = true;
		
		m_parentView = parentView;
		adCallback = callback;
		
		yumeInterface = YuMeInterface.getYuMeInterface();
		yumeInterface.initYuMeSDK(identifier, url);
	}

	/**
	 * Reports whenever a callback is set, with no showNow check.
	 */
	private static void finishAd(boolean success)
	{
		CommercialBreakSDKUtils.cbsLog("YuMe finishAd");
		removeViewsFromLayout();
		adShown = success;
		checkForAdMinDuration();

		if(adCallback != null)
		{
			adCallback.onAdFinished(adShown);
		}
	}
	
	/**
	 * Pausing stops the ad; resumeAd then requests again rather than continuing playback.
	 */
	public static void pauseAd() 
	{

		stopAd();
	}

	public static void stopAd() 
	{
		yumeInterface.stopAd();
	}

	public static boolean isAdPlaying()
	{
		return YuMeInterface.YuMeAdPlaying;
	}
	
	public static void resumeAd()
	{
		requestAd(adIdentifier, m_url);
	}

	public static boolean isAdAvailable()
	{		
		return YuMeInterface.getYuMeInterface().sdkIsAdAvailable();
	}
	
	
	public static void requestAd(String identifier, String url)
	{
		// If the SDK is already initialised, this calls doInit(true) straight away in streaming
		// mode, so a request leads directly to loading and showing.
		YuMeInterface.getYuMeInterface().initYuMeSDK(identifier, url);
	}
	
	private static void loadYuMe()
	{
		CommercialBreakSDKUtils.cbsLog("YuMe load");
		if(yumeInterface.sdkIsAdAvailable())
		{	
			fLayout = new FrameLayout(CommercialBreakSDKActivity.m_activity);
			if(fLayout != null)
			{
				ViewGroup.LayoutParams fLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				if(fLayoutParams != null)
				{
					fLayout.setLayoutParams(fLayoutParams);
				}
			}
			
			createDisplayView();
        	
			startDelayTimer();
		}
		else
		{		
			finishAd(false);
		}
	}
	
	 
	
	public static void doFinish(boolean success)
	{
		CommercialBreakSDKUtils.cbsLog("YuMe doFinish");
		finishAd(success);
	}

	public static void doInit(boolean success)
	{
		CommercialBreakSDKUtils.cbsLog("YuMe doInit");
		if(success)
		{  
			// The start time is taken at init success, before the 50 ms delay and the display
			// call.
			adStartTime = System.currentTimeMillis();
			CommercialBreakSDKUtils.cbsLog("YuMe StartTime");
			
			CommercialBreakSDKUtils.cbsLog("YuMe doInit success");
			loadYuMe();
		}
		else
		{				
			CommercialBreakSDKUtils.cbsLog("YuMe doInit fail");
			finishAd(false);
		}
	}
	
	private static void createDisplayView()
	{		
		removeViewsFromLayout();
		addViewsToLayout();
	}

	private static void addViewsToLayout()
	{
		try 
		{
			if(m_parentView != null)
			{
				m_parentView.addView(fLayout);
			}

		}
		catch(Exception ignored)
		{
		}
	}

	private static void removeViewsFromLayout()
	{
		try
		{	
			if(m_parentView != null)
			{
				m_parentView.removeView(fLayout);
			}
		}
		catch(Exception ignored)
		{
		}
	}
	
	private static Timer delayTimer = null;
	private static void startDelayTimer()
	{
		// A call while a delay is pending does nothing; stopDelayTimer clears the field so the
		// next load can start one.
		if(delayTimer == null)
		{
			int timeVal = 50; //50ms
			delayTimer = new Timer();
			delayTimer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					onDelayTimerExpired();
				} 
			}, timeVal);
		}
	}

	static void stopDelayTimer()
	{
		if(delayTimer != null)
		{
			delayTimer.cancel();
			delayTimer = null;
		}
	}

	static void onDelayTimerExpired()
	{
		stopDelayTimer();
		// The Timer runs on its own thread, so the display is handed to the activity's UI thread.
		CommercialBreakSDKActivity.m_activity.runOnUiThread(displayAdOnUIThread);   
	}

	private static Runnable displayAdOnUIThread = new Runnable()
	{
		
		public void run()
		{
			boolean retVal = false;
			try
			{
				retVal = yumeInterface.sdkIsAdAvailable();
				if(!retVal)
				{
					finishAd(false);
					return;
				}
	
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			try
			{
				// A true result only means the show call did not throw; success is reported later,
				// when AD_COMPLETED reaches doFinish(true).
				retVal = yumeInterface.displayAd(fLayout);
				if(!retVal)
				{
					finishAd(false);
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	};
}
