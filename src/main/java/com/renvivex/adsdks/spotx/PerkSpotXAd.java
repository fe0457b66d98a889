package com.renvivex.adsdks.spotx;

import android.os.CountDownTimer;
import android.widget.RelativeLayout;

import com.renvivex.adsdks.AdSDKCallback;
import com.renvivex.adsdks.common.CombreAd;
import com.renvivex.utils.CommercialBreakSDKUtils;
import com.spotxchange.sdk.android.SpotxAdView;

/**
 * Plays SpotX video ads in a view added over m_parentView; like its sibling adapters it keeps all
 * state static, so only one SpotX ad is in progress at a time.
 */
public class PerkSpotXAd extends CombreAd 
{
	static CountDownTimer  m_countDownTimer ; 
	private static SpotxAdView	adView;
	
	/**
	 * Shows the pre-cached ad, or requests a new one that plays as soon as it loads.
	 */
	public static void showAd(final RelativeLayout parentView, String identifier, String url, int ad_duration_min, AdSDKCallback callback)
	{
		CommercialBreakSDKUtils.cbsLog("SpotXP showAd");
		m_ad_duration_min = ad_duration_min;
		adIdentifier = identifier;
		m_url = url;
		showNow = true;
		m_parentView = parentView;
		adCallback = callback;
		if(isPreCached)
		{
			// Cleared first so the same cached ad is not shown twice.
			isPreCached = false;
			playAd();
		}
		else
		{
			adDidFinishAd(false, true);
		}
	}
	
	public static void startAd(final RelativeLayout parentView, String identifier, String url, int ad_duration_min, AdSDKCallback callback)
	{
		CommercialBreakSDKUtils.cbsLog("SpotXS startAd");
		m_ad_duration_min = ad_duration_min;
		m_parentView = parentView;
		adCallback = callback;
		// requestAd sets showNow to false, so it is set after it to make the ad play once loaded.
		requestAd(identifier, url);
		showNow = true;
	}
	
	
	/**
	 * Replaces the ad view with a new one and loads an ad into it; the identifier is the SpotX
	 * channel id.
	 */
	public static void requestAd(String identifier, String url) 
	{
		CommercialBreakSDKUtils.cbsLog("SpotXP requestAd");
		loadingAd = true;
		adIdentifier = identifier;
		m_url = url;
		showNow = false;
		adView = new SpotxAdView(CommercialBreakSDKUtils.mContext, identifier);
		adView.setAdListener(new SpotxAdView.AdListener()
		{
			public void onAdLoaded()
			{
				CommercialBreakSDKUtils.cbsLog("SpotXP onAdLoaded");
				loadingAd = false;
				if(showNow)
					playAd();
				else
					isPreCached = true;
			}

			public void onAdStarted()
			{
				CommercialBreakSDKUtils.cbsLog("SpotXP onAdStarted");
			}

			public void onAdCompleted()
			{
				CommercialBreakSDKUtils.cbsLog("SpotXP onAdCompleted");
				adDidFinishAd(true, false);
			}

			public void onAdError(String message)
			{
				CommercialBreakSDKUtils.cbsLog("SpotXP onAdError " + message);
				loadingAd = false;
				adDidFinishAd(false, false);
			}
		});
		adView.loadAd();
		startTimer();
	}

	private static void playAd()
	{
		m_parentView.addView(adView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		adStartTime = System.currentTimeMillis();
		CommercialBreakSDKUtils.cbsLog("SpotXP StartTime");
		adView.showAd();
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
    			
    			// Requests a fresh ad, which restarts the timer.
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

	/**
	 * Removes the ad view, then either requests a new ad that plays on load or reports the result
	 * when a show was asked for.
	 */
	private static void adDidFinishAd(boolean success, boolean requestAgain) 
	{
		CommercialBreakSDKUtils.cbsLog("SpotXS finishAd");
		if(m_parentView != null && adView != null)
			m_parentView.removeView(adView);
		if(requestAgain)
		{
			requestAd(adIdentifier, m_url);
			showNow = true;
		}
		else if(adCallback != null && showNow)
		{
			adShown = success;
			checkForAdMinDuration();
			adCallback.onAdFinished(adShown);
			stopTimer();
		}
	}
	
	public static boolean isAdAvailable()
	{	
		// Starts a load when nothing is cached or loading; returns the cached state before that
		// load completes.
		if(isPreCached == false && loadingAd == false)
			requestAd(adIdentifier, m_url);
		return isPreCached;
	}
	
}
