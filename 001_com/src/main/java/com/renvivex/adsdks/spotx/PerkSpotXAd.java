package com.renvivex.adsdks.spotx;

import android.os.CountDownTimer;
import android.widget.RelativeLayout;

import com.renvivex.adsdks.AdSDKCallback;
import com.renvivex.adsdks.common.CombreAd;
import com.renvivex.utils.CommercialBreakSDKUtils;
import com.spotxchange.sdk.android.SpotxAdView;

/**
 * All entry points here are empty and isAdAvailable always returns false, so this provider never
 * shows an ad.
 */
public class PerkSpotXAd extends CombreAd 
{
	static CountDownTimer  m_countDownTimer ; 
	private static SpotxAdView	adView;
	
	public static void showAd(final RelativeLayout parentView, String identifier, String url, int ad_duration_min, AdSDKCallback callback)
	{
		
	}
	
	public static void startAd(final RelativeLayout parentView, String identifier, String url, int ad_duration_min, AdSDKCallback callback)
	{
		
	}
	
	
	public static void requestAd(String identifier, String url) 
	{

	}


	private static void startTimer()
	{

		//start timer for old 1 hour ads
		CommercialBreakSDKUtils.cbsLog("SpotXP startTimer");
		stopTimer();
    	// Duration and interval are both one hour, so onTick fires at most at the start and only
    	// onFinish does work.
    	m_countDownTimer = new CountDownTimer(60 * 60 * 1000 , 60 * 60 * 1000)
    	{
    		public void onTick(long millisUntilFinished) 
    		{
    				
    		}
        				 
    		public void onFinish() 
    		{
    			
    			// Calls the empty requestAd, so the timer firing has no effect beyond logging from
    			// startTimer.
    			requestAd(CombreAd.adIdentifier, CombreAd.m_url);
    		}


    	}.start();
	}


	private static void stopTimer() 
	{    	 
		CommercialBreakSDKUtils.cbsLog("SpotXP stopTimer");
		// Exceptions from cancel are swallowed so stopping never throws to the caller.
		try
		{
			if(m_countDownTimer!= null) 
			{
				m_countDownTimer.cancel();
			}  
		}
		catch(Exception e) 
		{ 

		}	
	}

	private static void adDidFinishAd(boolean success, boolean requestAgain) 
	{

	}
	
	public static boolean isAdAvailable()
	{	
		return false;
	}
	
}
