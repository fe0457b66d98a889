/*
 * Plays Liverail ads through one shared ad view and static state inherited from CombreAd: showNow,
 * isPreCached, loadingAd, adShown, adCallback and m_parentView. requestAd pre-caches a hidden
 * view, and showAd later attaches and starts it. If nothing is cached, showAd falls back to
 * finishAd(false, true), which queues a fresh request that plays as soon as it loads. startAd
 * skips caching and builds a view inside the given layout that plays on load. Completion and
 * errors go through finishAd, which removes the view and reports to the callback, while a timer
 * re-requests after an hour.
 */
package com.renvivex.adsdks.liverail;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.renvivex.activities.CommercialBreakSDKActivity;
import com.renvivex.adsdks.AdSDKCallback;
import com.renvivex.adsdks.common.CombreAd;
import com.renvivex.utils.CommercialBreakSDKUtils;
import com.liverail.library.AdView;
import com.liverail.library.events.VPAIDEvent;
import com.liverail.library.events.VPAIDEventListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import static com.renvivex.utils.CommercialBreakSDKUtils.cbsLog;

/* 
 * Action : The class implements Liverail SDK and use it to launch ads.
 */
public class PerkLiverailAd extends CombreAd {

    /**
     * The single view used by every path; each requestAd or startAd replaces it, and finishAd
     * removes whichever one is current from m_parentView.
     */
    private static AdView					adViewLiverail	=	null;
    /**
     * startTimer cancels any earlier timer before storing a new one here, so calls from this class
     * leave at most one refresh pending.
     */
    static CountDownTimer					m_countDownTimer	=	null;
    /**
     * These two listeners only log; neither calls finishAd, so a played ad reaches the callback
     * through AdVideoComplete or AdError.
     */
    private static final VPAIDEventListener onAdStopped 	= 	new VPAIDEventListener() {@Override public void onEvent(VPAIDEvent event){cbsLog("LiverailS  onAdStopped");}};
    private static final VPAIDEventListener onAdUserClose 	= 	new VPAIDEventListener() {@Override public void onEvent(VPAIDEvent event){cbsLog("LiverailS  onAdUserClose");}};
    /**
     * onAdVideoComplete passes this flag to finishAd as the success value, so a video that
     * completes without an impression reports false.
     */
    private static final VPAIDEventListener	onAdImpression  =	new VPAIDEventListener() {@Override public void onEvent(VPAIDEvent event){cbsLog("LiverailS  onAdImpression");adShown = true;}};

    private static final VPAIDEventListener onAdVideoComplete = new VPAIDEventListener() {@Override public void onEvent(VPAIDEvent event) {cbsLog("LiverailS  onAdVideoComplete"); finishAd(adShown, false);}};
    /**
     * An error never requests a replacement; it ends the load and reports a failure only when
     * showNow is set.
     */
    private static final VPAIDEventListener onAdError = new VPAIDEventListener() {@Override  public void onEvent(VPAIDEvent event) {cbsLog("LiverailS  onAdError"); loadingAd = false; finishAd(false, false);}};
    /**
     * Shared by both load paths: the value of showNow at load time decides whether the ad plays at
     * once or is kept as cached.
     */
    private static final VPAIDEventListener onAdLoaded = new VPAIDEventListener() {@Override public void onEvent(VPAIDEvent event) {
    	
    	adShown = false;
    	loadingAd = false;
    	
    	if(showNow){
			cbsLog("LiverailS  onAdLoaded");
			// Visibility and startAd are changed through the activity's UI thread, as Android
			// views require.
			CommercialBreakSDKActivity.m_activity.runOnUiThread(new Runnable() {
				 
		            @Override
		            public void run() {
		            	// Recorded inside the runnable, so it marks when playback starts rather
		            	// than when the load event arrived.
		            	adStartTime = System.currentTimeMillis();
		            	cbsLog("LiverailS StartTime");
		            	 try {	                	               
		                     if (adViewLiverail != null) {		                            	 
		                    	 	cbsLog("LiverailS  onAdLoaded-1");
		                    	 	adViewLiverail.setVisibility(View.VISIBLE);
		                     		adViewLiverail.startAd();	                                                             
		                    }	                                 
		                    cbsLog("LiverailS  onAdLoaded-2");    
		                 } catch (Exception e) {
		                	cbsLog("LiverailS  onAdLoaded-3");  
		                    e.printStackTrace();
		                 }
		            }
		        });
    	}
    	else{
			cbsLog("LiverailP onAdLoaded");
			loadingAd = false;
			// The cached view stays GONE and attached to no layout until showAd adds it to the
			// parent view.
			isPreCached = true;
		}
    }};

	/*
	 * Shows the pre-cached ad, or requests a new one if none is cached.
	 */
    public static void showAd(final RelativeLayout parentView, String ad_identifier, String vertical, int adduration, AdSDKCallback adSDKCallback) {
		cbsLog("LiverailP showAd");
		m_ad_duration_min = adduration;
		adIdentifier = ad_identifier;
		m_url = vertical;
		showNow= true;
		m_parentView = parentView;
		adCallback = adSDKCallback;
		cbsLog("LiverailP showAd-1");
		// When an ad is cached, the hidden view from requestAd is attached and started right away;
		// otherwise finishAd(false, true) queues a request whose load listener plays it in
		// parentView.
		if(isPreCached == true){
			cbsLog("LiverailP showAd-2");
			// Cleared before the runnable runs, so a second showAd or isAdAvailable does not reuse
			// the same ad.
			isPreCached = false;
			CommercialBreakSDKActivity.m_activity.runOnUiThread(new Runnable() {
				 
	            @Override
	            public void run() {
	            	adShown = false;
	                 try {	                	               
	                     if (adViewLiverail != null) {
	                    	 adStartTime = System.currentTimeMillis();
	     		    		cbsLog("LiverailP StartTime");
	                    	 cbsLog("LiverailP showAd-3");
	                    	    // Set the layout for the new LiverailP object	               
	    						RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);                              
	    			                // Add the LiverailP object to the layout                             
	    			                parentView.addView(adViewLiverail, adViewLayoutParams); 
	    							adViewLiverail.setVisibility(View.VISIBLE);
	    							adViewLiverail.startAd();
	    							cbsLog("LiverailP showAd-4");
	    						
	                    }
	                    cbsLog("LiverailP showAd-5");
	                 } catch (Exception e) {
	                	cbsLog("LiverailP showAd-6"); 
	                    e.printStackTrace();
	                 }
	            }
	        });
			
		}else{
			cbsLog("LiverailP showAd-7");
			finishAd(false, true);
		}
		
	}
    
  
	
	
	/*
	 * Put liverail into queue, but not ready to listen yet
	 */
	public static void requestAd(String ad_identifier, String vertical){
		cbsLog("LiverailP requestAd");
			// Stays true until AdLoaded or AdError, so isAdAvailable does not start a second
			// request in the meantime.
			loadingAd = true;
			adIdentifier = ad_identifier;
			m_url = vertical;
			// With showNow false, onAdLoaded caches the ad instead of playing it; callers that
			// want playback set the flag again after this returns.
			showNow= false;			
			adViewLiverail = new AdView(CommercialBreakSDKUtils.mContext);
			adViewLiverail.setDebug(false);	
			adViewLiverail.setVisibility(View.GONE);
			cbsLog("LiverailP requestAd-1");
			
			Map<String, Object> parameters = new HashMap<String, Object>();
			Bundle bundle = new Bundle();
			// Only keys beginning with LR_ are copied into the parameter map below, so any entry
			// added here must keep that prefix to reach initAd.
			bundle.putString("LR_PUBLISHER_ID", ad_identifier);
			cbsLog("LiverailP requestAd-2");
			try {
		    	 if(vertical!=null && vertical.length()>0)
		    		 bundle.putString("LR_VERTICALS", vertical);
		    	} catch (Exception e) {
		    	   
		    	}
			 bundle.putString("LR_LAYOUT_SKIN_MESSAGE", "Commercial Break Ads | {COUNTDOWN} seconds.");
			if (bundle != null) {
				 Set<String> keys = bundle.keySet();
				 for (String key : keys) {
				 	// Values go into the map as strings through toString.
				 	if (key.startsWith("LR_"))
				 		parameters.put(key, bundle.get(key).toString());
				 }
		    }
			cbsLog("LiverailP requestAd-3");
			//LiverailP event listener registration.
			adViewLiverail.addEventListener("AdLoaded", onAdLoaded);
			adViewLiverail.addEventListener("AdImpression", onAdImpression);
			adViewLiverail.addEventListener("AdStopped", onAdStopped);
			adViewLiverail.addEventListener("AdError", onAdError);
			adViewLiverail.addEventListener("AdVideoComplete", onAdVideoComplete);
			adViewLiverail.addEventListener("AdUserClose", onAdUserClose);
					
			//LiverailP initialization			
			adViewLiverail.initAd(parameters);	
			// onFinish calls requestAd, which comes back here, so each request, including one made
			// by the timer, schedules the next refresh an hour later.
			startTimer();
			cbsLog("LiverailP requestAd-4");
	 }
	
	/*
	 * Creates a new ad view in the given layout and shows the ad as soon as it has loaded.
	 */
	public static void startAd(final RelativeLayout parentView, String ad_identifier, String vertical, int ad_duration_min, AdSDKCallback callback) {
		// Unlike requestAd, this path adds the view to parentView straight away, keeps it GONE
		// until onAdLoaded shows it, and starts no refresh timer.
		cbsLog("LiverailS  startAd");
		m_ad_duration_min = ad_duration_min;
		m_parentView = parentView;		
		adCallback = callback;
		// Set before initAd, so onAdLoaded plays the ad instead of caching it.
		showNow = true;
		adIdentifier = ad_identifier;
		m_url = vertical;
		adViewLiverail = new AdView(CommercialBreakSDKUtils.mContext);
        adViewLiverail.setDebug(false);	
		cbsLog("LiverailS  startAd-1");
    	 // Set the layout for the new LiverailP object	               
		RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);                              
            // Add the LiverailP object to the layout                             
          parentView.addView(adViewLiverail, adViewLayoutParams);   
          adViewLiverail.setVisibility(View.GONE);
        
          Map<String, Object> parameters = new HashMap<String, Object>();
		Bundle bundle = new Bundle();
		bundle.putString("LR_PUBLISHER_ID", ad_identifier);
		cbsLog("LiverailS  startAd-2");
		try {
	    	 if(vertical!=null && vertical.length()>0)
	    		 bundle.putString("LR_VERTICALS", vertical);
	    	} catch (Exception e) {
	    	   
	    	}
		 bundle.putString("LR_LAYOUT_SKIN_MESSAGE", "Commercial Break Ads | {COUNTDOWN} seconds.");
		if (bundle != null) {
			 Set<String> keys = bundle.keySet();
			 for (String key : keys) {
			 	if (key.startsWith("LR_"))
			 		parameters.put(key, bundle.get(key).toString());
			 }
	    }
		
		cbsLog("LiverailS  startAd-3");
		
		//LiverailP event listener registration.
		adViewLiverail.addEventListener("AdLoaded", onAdLoaded);
		adViewLiverail.addEventListener("AdImpression", onAdImpression);
		adViewLiverail.addEventListener("AdStopped", onAdStopped);
		adViewLiverail.addEventListener("AdError", onAdError);
		adViewLiverail.addEventListener("AdVideoComplete", onAdVideoComplete);
		adViewLiverail.addEventListener("AdUserClose", onAdUserClose);
				
		//LiverailP initialization			
		adViewLiverail.initAd(parameters);	
		cbsLog("LiverailS  startAd-4");
	}
	

	/*
	 * Remove the Liverail view.
	 * Request another ad, or report the result to the callback.
	 */
	private static void finishAd(boolean success, boolean requestAd){
		cbsLog("LiverailS  finishAd");
		
        // Both checks cover a call made before any layout or view has been set.
        if(m_parentView!=null && adViewLiverail!=null){
        cbsLog("LiverailS  finishAd-1");
        m_parentView.removeView(adViewLiverail);
        }
        cbsLog("LiverailS  finishAd-2");
        // requestAd clears showNow, so it is set again afterwards to make the queued ad play on
        // load, in the layout that is waiting for it.
        if (requestAd){
        	//Queue Another ad to display
			requestAd(adIdentifier, m_url);	
			showNow = true;
			// The fresh view from requestAd goes into the same parent. For example, showAd with
			// nothing cached leads to requestAd, then showNow true, then this addView, and
			// AdLoaded then makes the view visible and starts it there.
			m_parentView.addView(adViewLiverail, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}
        else if(adCallback!=null && showNow){
        	adShown = success;
        	// Called before onAdFinished, so it runs before the callback reads adShown.
        	checkForAdMinDuration();
			adCallback.onAdFinished(adShown);
			// The refresh timer is cancelled once a result is reported; the next requestAd starts
			// it again.
			stopTimer();
        }
        cbsLog("LiverailS  finishAd-3");
	} 
	
    private static void startTimer()
	{
		cbsLog("LiverailP startTimer");
		// Cancels any earlier timer, so repeated requests do not stack several refreshes.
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
		cbsLog("LiverailP stopTimer");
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
		cbsLog("LiverailP isAdAvailable");
		// For example, with nothing cached and nothing loading, a request starts and false is
		// returned; a later call after AdLoaded returns true without requesting.
		if(isPreCached == false && loadingAd == false)
		{
			requestAd(adIdentifier, m_url);	
		}
		return isPreCached;
	};
}
