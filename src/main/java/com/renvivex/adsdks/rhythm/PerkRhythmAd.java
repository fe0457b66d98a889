package com.renvivex.adsdks.rhythm;

import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.widget.RelativeLayout;

import com.renvivex.activities.CommercialBreakSDKActivity;
import com.renvivex.adsdks.AdSDKCallback;
import com.renvivex.adsdks.common.CombreAd;
import com.renvivex.utils.CommercialBreakSDKUtils;
import com.rhythmone.ad.sdk.RhythmEvent;
import com.rhythmone.ad.sdk.RhythmEventListener;
import com.rhythmone.ad.sdk.RhythmOneAd;

import java.util.HashMap;

import static com.renvivex.utils.CommercialBreakSDKUtils.cbsLog;

public class PerkRhythmAd extends CombreAd{

    private static RhythmOneAd adViewRhythmOneAd=null;
    static CountDownTimer m_countDownTimer	=	null;

	/*
	 * Shows the pre-cached ad, or requests a new one if none is cached.
	 */
	public static void showAd(String ad_identifier, String vertical, int ad_duration_min, AdSDKCallback adSDKCallback) 
	{
		cbsLog("RhythmP showAd");
		m_ad_duration_min = ad_duration_min;
		adIdentifier = ad_identifier;
		m_url = vertical;
		showNow= true;
		adCallback = adSDKCallback;
		// Without a cached ad, finishAd stops the old ad and requests a new one that plays when it
		// loads.
		if(isPreCached == true){
			isPreCached = false;
			CommercialBreakSDKActivity.m_activity.runOnUiThread(new Runnable() {
				 
	            @Override
	            public void run() {
	            	adStartTime = System.currentTimeMillis();
		    		cbsLog("RhythmP StartTime");
	            	// Runs on the UI thread; assumes requestAd has already created the ad object.
	            	adViewRhythmOneAd.startAd();
	            }
	        });
			
		}else{
			finishAd(false, true);
		}
	}
	
	/*
	 * Requests an ad that is shown as soon as it has loaded.
	 */
	public static void startAd(RelativeLayout parentView, String ad_identifier, String vertical, int ad_duration_min, AdSDKCallback callback) {
			cbsLog("RhythmS startAd");
			m_ad_duration_min = ad_duration_min;
			m_parentView=parentView;
			adIdentifier = ad_identifier;
			adCallback = callback;
			m_url = vertical;
			requestAd(adIdentifier, m_url);
			showNow = true;
	}
	
	/*
	 * Stop the ad, then request another one or report the result to the callback.
	 */
	private static void finishAd(boolean success, boolean requestAd) {
		
		cbsLog("RhythmS finishAd");
		if(adViewRhythmOneAd!=null)
		{
			// Listeners are removed before stopping so stopAd's own events do not call finishAd
			// again.
			adViewRhythmOneAd.removeRhythmEventListeners();
			adViewRhythmOneAd.stopAd();
		}
		if (requestAd){
        	//Queue Another ad to display
			requestAd(adIdentifier, m_url);	
			showNow = true;
		}
        else if(adCallback!=null && showNow){
        	adShown = success;
        	checkForAdMinDuration();
			adCallback.onAdFinished(adShown);
			stopTimer();
		}

	}
	

	/*
	 * Put rhythm into queue, but not ready to listen yet
	 */
	public static void requestAd(String ad_identifier, String vertical) {
		cbsLog("RhythmP requestAd");
		// Marked loading until AdLoaded, so showAd does not start an ad that has not loaded yet
		// and isAdAvailable does not request it twice.
		isPreCached = false;
		loadingAd = true;
		adIdentifier = ad_identifier;
		m_url = vertical;
		showNow = false;

		startTimer();

			RhythmEventListener onAdLoaded = new RhythmEventListener() 
			{		
				@Override
				public void onEvent(RhythmEvent event, HashMap<String, String> arg1) 
				{					
					// Fires when the ad has loaded
					cbsLog("RhythmPonAdLoaded" + event.toString());
					// Plays immediately for startAd or an uncached showAd; otherwise only records
					// that the ad is ready.
					if(showNow){
						adStartTime = System.currentTimeMillis();
						adViewRhythmOneAd.startAd();
					}
					else{
						loadingAd = false;
						isPreCached = true;
					}
					
				}
							
					
			};
			
			RhythmEventListener onAdError = new RhythmEventListener() 
			{		
				@Override
				public void onEvent(RhythmEvent event, HashMap<String, String> data) 
				{	
					// Fires when the ad has not loaded and returns an error
					cbsLog("RhythmPonAdError" + event.toString());
					
					// Clearing both flags lets the next isAdAvailable call start a fresh request.
					loadingAd = false;
					isPreCached = false;
					// Reports failure before the error code is read; the code is only logged.
					finishAd(false, false);
					if(!data.isEmpty())
					{
						if(data.containsKey("errorCode"))
						{						
							String errorCode = data.get("errorCode");
							cbsLog("RhythmPonAdError1" + errorCode);
							if(errorCode.equals("START_AD_TIMEOUT_ERROR"))
							{
								// If the ad hasn't started after a timeout, this event fires
								cbsLog("RhythmPonAdError2" + errorCode);								
							}
							else
							{
								cbsLog("RhythmPonAdError3" + errorCode);
							}
						}						
					}					
				}
			};
			
			RhythmEventListener onAdStopped = new RhythmEventListener() 
			{		
				@Override
				public void onEvent(RhythmEvent event, HashMap<String, String> arg1) 
				{					
					// Fires when the ad has finished playing
					cbsLog("RhythmPonAdStopped" + event.toString());	
					loadingAd = false;
					// Stopped counts as shown, so finishAd reports success regardless of how long
					// the ad played.
					isPreCached = false;
					finishAd(true, false);					
				}
			};				
			// A new ad object replaces the old one each request; the old one's listeners are not
			// removed here.
			adViewRhythmOneAd = new RhythmOneAd(CommercialBreakSDKUtils.mContext);
			adViewRhythmOneAd.addRhythmEventListener(RhythmEvent.AdLoaded, onAdLoaded);
			adViewRhythmOneAd.addRhythmEventListener(RhythmEvent.AdError, onAdError);
			adViewRhythmOneAd.addRhythmEventListener(RhythmEvent.AdStopped, onAdStopped);								
			
			HashMap<String, String> rhythmAdParameters = new HashMap<String, String>();
			
			rhythmAdParameters.put("appId", ad_identifier);
			// "skipButtonVisible" is sent as the string "false", like the other values, since all
			// parameters are strings.
			rhythmAdParameters.put("placement", "screenchange");
			rhythmAdParameters.put("fullscreen", "true"); // Set this to true to display the ad in full screen
			rhythmAdParameters.put("mediaType", "video"); // Set this to image to display an image instead of video
		    rhythmAdParameters.put("skipButtonVisible","false");
		    

			// Initializes the ad with the parameters above
			adViewRhythmOneAd.initAd(rhythmAdParameters);
	}
	
	/**
	 * One-hour one-shot timer that re-requests the ad; stopTimer is called first so only one is
	 * pending.
	 */
	private static void startTimer()
	{
		stopTimer();
		// Request a fresh ad after one hour
		m_countDownTimer = new CountDownTimer(DateUtils.HOUR_IN_MILLIS, DateUtils.HOUR_IN_MILLIS) 
		{
			public void onTick(long millisUntilFinished) { }
	
		    public void onFinish() {
		       	requestAd(adIdentifier, m_url);
		    }
		}.start();		
	}
	
	private static void stopTimer(){
		try{
			if(m_countDownTimer!=null)
				m_countDownTimer.cancel();
		}catch(Exception e){}
	}
	
	/*
	 * Return the status of ad that it can be shown or not
	 */
	public static boolean isAdAvailable()
	{
		// Starts a request only when nothing is cached or loading; the call still returns false
		// until the new ad loads.
		if(isPreCached == false && loadingAd == false)
		{
			requestAd(adIdentifier, m_url);	
		}
		return isPreCached;
	};
}
