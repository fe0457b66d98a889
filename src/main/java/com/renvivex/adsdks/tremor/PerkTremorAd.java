/*
 * Plays Tremor video ads for a commercial break, keeping all state in static fields inherited from
 * CombreAd, so only one ad flow runs at a time. requestAd registers a state listener, initialises
 * the SDK, loads an ad and starts an hour-long timer that requests again. When the ad is ready,
 * adReady plays it at once on the UI thread if showNow is set, and otherwise leaves it marked as
 * pre-cached for showAd. finishAd either starts a new request that plays on load, or reports the
 * result through the callback and stops the timer.
 */
package com.renvivex.adsdks.tremor;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.renvivex.activities.CommercialBreakSDKActivity;
import com.renvivex.adsdks.AdSDKCallback;
import com.renvivex.adsdks.common.CombreAd;
import com.renvivex.utils.CommercialBreakSDKUtils;
import com.tremorvideo.sdk.android.videoad.TremorAdStateListener;
import com.tremorvideo.sdk.android.videoad.TremorVideo;

public class PerkTremorAd extends CombreAd 
{
	static final int TREMORVIDEO_REQUEST_CODE      = 0xBEEF;

	/**
	 * Refresh timer. startTimer cancels the previous one before making a new one, and it is
	 * stopped once a result is reported.
	 */
	static CountDownTimer  m_countDownTimer;  
	
	public static void startAd(RelativeLayout parentView, String identifier, String url, int ad_duration_min, AdSDKCallback callback)
	{
		
		CommercialBreakSDKUtils.cbsLog("TremorS  Init");
		
		m_ad_duration_min = ad_duration_min;	
		
		m_parentView = parentView;
		adCallback = callback;
		
		adIdentifier = identifier;
		m_url = url;
		// requestAd clears showNow, so the assignment below must come after it, or the loaded ad
		// would only be cached.
		requestAd(adIdentifier, m_url);
		//We set this to true so we can display it after it preloads
         showNow = true; 
	}
	
	/**
	 * If nothing is cached, or showAd returns false or throws, finishAd(false, true) starts a
	 * fresh request with showNow left true, so the new ad plays as soon as adReady fires.
	 */
	public static void showAd(RelativeLayout parentView, String identifier, String url, int ad_duration_min, final AdSDKCallback callback)
	{

		CommercialBreakSDKUtils.cbsLog("TremorP  showAd");
		
		m_ad_duration_min = ad_duration_min;	
		
		adIdentifier = identifier;
		m_url = url;
		adCallback = callback;
		
		//We set this to true so we can display it after it preloads
		showNow = true; 
		
			
		if(isPreCached == true)
		{
			// Cleared before showing, so a later showAd or isAdAvailable does not treat this ad as
			// still cached.
			isPreCached = false;		
			CommercialBreakSDKActivity.m_activity.runOnUiThread(new Runnable() 
			{            
				public void run() 
	            {		
					try
			        {
						adStartTime = System.currentTimeMillis();	
						CommercialBreakSDKUtils.cbsLog("TremorP StartTime");	
						if(TremorVideo.showAd(CommercialBreakSDKActivity.m_activity, TREMORVIDEO_REQUEST_CODE)== false)
						{						
							CommercialBreakSDKUtils.cbsLog("TremorP adReady1");
							finishAd(false, true);
						}	
			        }
					catch(Exception ex)
					{
						CommercialBreakSDKUtils.cbsLog("TremorP adReady2");
						finishAd(false, true);
					}
	            }
			});
		}
		else
		{
			finishAd(false, true);
		}

	}
	
	//Loads the Tremor display ad
	public static void requestAd(String identifier, String url) 
	{
		CommercialBreakSDKUtils.cbsLog("TremorP  requestAd");
		
		// Marks a load in flight so isAdAvailable does not start a second one; adReady, adComplete
		// and a load exception clear it. showNow is reset here, so callers who want the ad played
		// on load set it afterwards.
		loadingAd = true;
		adIdentifier = identifier;
		m_url = url;
		showNow = false;
		
		//Listen to ad state changes
		CommercialBreakSDKUtils.cbsLog("TremorP  Init");
		TremorVideo.setAdStateListener(new TremorAdStateListener()
		{

			public void sdkInitialized () 
			{
			}

			public void adSkipped()
			{
			}

			public void adComplete (boolean success, int reward)  
			{
				loadingAd = false;
				CommercialBreakSDKUtils.cbsLog("TremorP adComplete");
				
				finishAd(success, false);
			}

			public void leftApp()
			{
			}

			public void adReady(boolean success) 
			{
				loadingAd = false;
				CommercialBreakSDKUtils.cbsLog("TremorP adReady");
				
				// With success and showNow both true, the ad plays at once. With showNow false, a
				// cached ad stays marked and finishAd(false, false) does nothing, since it reports
				// only when showNow is set. With success false and showNow true, the failure is
				// reported.
				isPreCached = success;
				if(isPreCached && showNow)
				{
					CommercialBreakSDKActivity.m_activity.runOnUiThread(new Runnable() 
					{
			            public void run() 
			            {
			            	try
					        {
			            		adStartTime = System.currentTimeMillis();
			            		CommercialBreakSDKUtils.cbsLog("TremorS StartTime");
			            		if(TremorVideo.showAd(CommercialBreakSDKActivity.m_activity, TREMORVIDEO_REQUEST_CODE)== false)   
								{
									CommercialBreakSDKUtils.cbsLog("TremorS adReady1"); 
									finishAd(false, false);
								}
								else
								{
									// Cleared only once the show call succeeds, so the cached ad
									// is not offered again.
									isPreCached = false;
								}
					        }
							catch(Exception ex)
							{
								CommercialBreakSDKUtils.cbsLog("TremorS adReady2");
								finishAd(false, false);
							} 
			            } 
					});
				}
				else
				{
					CommercialBreakSDKUtils.cbsLog("TremorP adReady3");
					finishAd(false, false);
				}
			}
			
			public void adImpression() 
			{
			}

			public void adClickThru() 
			{
			}

			public void adVideoStart(int position) 
			{
			}

			public void adVideoFirstQuartile(int position) 
			{
			}

			public void adVideoMidPoint(int position) 
			{
			}

			public void adVideoThirdQuartile(int position) 
			{
			}

			public void adVideoComplete(int position) 
			{
			}

			public void adStart()
			{				
			}

		});
		
		TremorVideo.initialize(CommercialBreakSDKUtils.mContext, adIdentifier);   

		//Load ad immediately.
		try
		{
			TremorVideo.loadAd();
		}
		catch(Exception ex)
		{
			CommercialBreakSDKUtils.cbsLog("TremorP load ad exception: " + ex.getMessage());
			loadingAd = false;
			// Posted, so that it runs after startAd or finishAd has set showNow for this request.
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				public void run()
				{
					finishAd(false, false);
				}
			});
		}

		//request a fresh ad again after an hour
		startTimer();

	}
	
	private static void finishAd(boolean success, boolean requestAgain)
	{
		CommercialBreakSDKUtils.cbsLog("TremorS  finishAd");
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
	
	private static void startTimer()
	{

		//start timer for old 1 hour ads
		stopTimer();
		// Both the length and the tick interval are 3,600,000 ms, one hour, so onTick does nothing
		// and only onFinish matters.
		m_countDownTimer = new CountDownTimer(60 * 60 * 1000 , 60 * 60 * 1000)
		{
			public void onTick(long millisUntilFinished) 
			{
					
			}
				 
			public void onFinish() 
			{
				
				// requestAd calls startTimer again, so the refresh repeats every hour until a
				// reported result stops it.
				requestAd(adIdentifier, m_url);
			}

		}.start();
	}

	private static void stopTimer() 
	{		 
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
	 * Returns whether an ad is cached right now. When none is cached or loading, it starts a
	 * request, so this call returns false and a later one may return true.
	 */
	public static boolean isAdAvailable()
	{
		if(isPreCached == false && loadingAd == false)
		{
			requestAd(adIdentifier, m_url);
		}
	
		return isPreCached;
	}
}
