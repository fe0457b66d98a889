/*
 * Plays a video ad whose video, click-through and end-card values come from an in-house ad
 * endpoint, using two paths. The background path (requestAd) fetches the ad and then
 * loadInHouseCache builds a SurfaceView and MediaPlayer to prepare it; once onPrepared sets
 * isPreCached, showAd attaches the surface and starts playback. The direct path (startAd) fetches
 * and plays at once in a VideoView, under a 10-second force-stop timer. When the video completes,
 * an end card WebView that was added hidden beforehand is revealed; without one the ad ends, and
 * finishAd removes the views and reports to the callback. All state is static and shared by both
 * paths, including one timer field used by the hourly refresh and the force-stop timer.
 */
package com.renvivex.adsdks.inhouse;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.renvivex.activities.CommercialBreakSDKActivity;
import com.renvivex.adsdks.AdSDKCallback;
import com.renvivex.adsdks.common.CombreAd;
import com.renvivex.utils.CommercialBreakSDKUtils;
import com.renvivex.utils.MyAsyncHttpClient;
import com.renvivex.utils.MyCallback;
import com.renvivex.utils.WebServiceResponse;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class PerkInHouse extends CombreAd {

	/**
	 * VideoView of the direct path only; removeViewsFromLayout stops and removes views only while
	 * it is non-null, and onResume restarts it.
	 */
	static VideoView adViewInHouse;
	static WebView m_webView;
	/**
	 * Playback position in milliseconds, saved just before a click-through opens, so onResume can
	 * seek back to it.
	 */
	static int stopPosition = 0;
	/**
	 * Shared by the hourly refresh timer and the 10-second force-stop timer, so cancelling through
	 * either helper cancels whichever timer the field currently holds.
	 */
	static CountDownTimer m_countDownTimer;
	/**
	 * Filled from the API response; an empty m_video makes both loaders finish without playing. A
	 * later response lacking a key leaves the earlier value in place.
	 */
	static String m_video="";
	static String m_click_through="";
	static String m_end_card="";

	// media player
	static SurfaceView vidSurface;
	/**
	 * Player of the cached path, created in loadInHouseCache and prepared once its surface exists.
	 */
	static MediaPlayer mediaPlayer;
	static SurfaceHolder vidHolder;


	//Shows the pre-cached ad, or requests a new one if none is ready
	public static void showAd(RelativeLayout parentView, String adId, String url, int ad_duration_min, AdSDKCallback callback){
		CommercialBreakSDKUtils.cbsLog("InHouseP showAd");
		m_ad_duration_min = ad_duration_min;
		adIdentifier = adId;
		m_url = url;
		m_parentView = parentView;
		adCallback = callback;
		showNow = true;

		if(isPreCached){
			// Cleared before playback so a later call cannot start the same prepared player again;
			// the view changes are posted to the activity's UI thread.
			isPreCached = false;
			CommercialBreakSDKActivity.m_activity.runOnUiThread( new Runnable() {
				@Override
				public void run() {
					try {
						adStartTime = System.currentTimeMillis();
						CommercialBreakSDKUtils.cbsLog("InHouseP StartTime");
						RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.FILL_PARENT,
								RelativeLayout.LayoutParams.FILL_PARENT);
						adViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
						m_parentView.addView(vidSurface, adViewLayoutParams);
						mediaPlayer.start();
						m_parentView.bringChildToFront(vidSurface);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		else{
			finishAd(false, true);
		}
	}

	/**
	 * Background fetch: showNow false routes the response to loadInHouseCache, and startTimer
	 * schedules a repeat of this request after an hour.
	 */
	public static void requestAd(String _adId, String _url){
		CommercialBreakSDKUtils.cbsLog("InHouseP requestAd");
		loadingAd = true;
		adIdentifier = _adId;
		m_url = _url;
		showNow = false;
		startTimer();
		callAPIForInHouseAd();		
	}

	private static void startTimer(){
		// Cancels whatever the shared field holds, which includes a running force-stop timer.
		stopTimer();
		m_countDownTimer = new CountDownTimer(DateUtils.HOUR_IN_MILLIS, DateUtils.HOUR_IN_MILLIS) {

		    public void onTick(long millisUntilFinished) {
		    	
		    }
		    // requestAd restarts this timer, so a fresh ad is fetched every hour until the timer
		    // is cancelled.
		    public void onFinish() {
		    	//request Ad Here
		    	requestAd(adIdentifier, m_url);
		    }
		}.start();
	}
	
	private static void stopTimer(){
		try {
			if(m_countDownTimer != null){
				m_countDownTimer.cancel();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reports the cache state; when neither cached nor loading it also starts a request, so true
	 * can only appear on a later call.
	 */
	public static boolean isAdAvailable(){
		if(!isPreCached && !loadingAd){
			requestAd(adIdentifier, m_url);
		}
		return isPreCached;
	}



	//Direct Start The Add No precaching
	public static void startAd(RelativeLayout parentView, int ad_duration_min, AdSDKCallback callback){
		CommercialBreakSDKUtils.cbsLog("InHouseS startAd");
		m_ad_duration_min = ad_duration_min;
		m_parentView = parentView;
		adCallback = callback;		
		callAPIForInHouseAd();
		showNow = true;		
		// If onPrepared does not cancel this within 10 seconds, the ad is finished as not shown.
		startForceStopTimer();		
	}

	//Resizes the video surface once the video size is known
	static MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener =
			new MediaPlayer.OnVideoSizeChangedListener() {
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			setFitToFillAspectRatio(mp, width, height);
		}
	};

	/**
	 * Scales the surface to the screen along the video's longer side. Example on a 1080x1920
	 * screen: a 1280x720 video gets 1080 by 1080*720/1280 = 607 (integer division); a 720x1280
	 * video gets 1920*720/1280 = 1080 by 1920.
	 */
	private static void setFitToFillAspectRatio(MediaPlayer mp, int videoWidth, int videoHeight) 
	{
		// Zero dimensions are skipped, which keeps the divisions below from dividing by zero.
		if (mp != null && videoWidth > 0 && videoHeight > 0) {
			Integer screenWidth = CommercialBreakSDKActivity.m_activity.getWindowManager().getDefaultDisplay().getWidth();
			Integer screenHeight = CommercialBreakSDKActivity.m_activity.getWindowManager().getDefaultDisplay().getHeight();

			// Get the SurfaceView layout parameters
			ViewGroup.LayoutParams lp = vidSurface.getLayoutParams();

			// A square video takes the portrait branch and fills the screen height.
			if (videoWidth > videoHeight) {
				// Landscape video
				lp.width = screenWidth;
				lp.height = (screenWidth * videoHeight) / videoWidth;
			} else {
				// Portrait video
				lp.width = (screenHeight * videoWidth) / videoHeight;
				lp.height = screenHeight;
			}

			// Commit the layout parameters
			vidSurface.setLayoutParams(lp);
		}
	}

	
	/**
	 * Always cancels the shared timer and removes the views. With reloadAd no callback fires: a
	 * new background request starts and showNow is reset to true afterwards, so its response plays
	 * directly. Otherwise the callback fires only when showNow is true, so a failure during a
	 * background request ends silently.
	 */
	private static void finishAd(boolean didShow, boolean reloadAd){
		CommercialBreakSDKUtils.cbsLog("InHouseS finishAd");
		stopForceStopTimer();
		removeViewsFromLayout();
		
		if(reloadAd){
			requestAd(adIdentifier, m_url);
			showNow = true;
		}
		else if(adCallback != null && showNow){
			adShown = didShow;
			checkForAdMinDuration();
			if(adCallback != null){
				adCallback.onAdFinished(adShown);
			}			
		}		
	}

	private static void loadInHouseCache() {
		CommercialBreakSDKUtils.cbsLog("InHouseP loadInHouse");
		// During a background request showNow is false, so this finishAd only clears views and
		// sends no callback.
		if(m_video.length() < 1){
			finishAd(false, false);
			return;
		}
		CommercialBreakSDKUtils.cbsLog("InHouseP loadInHouse2");
		vidSurface = new SurfaceView(CommercialBreakSDKUtils.mContext);
		CommercialBreakSDKUtils.cbsLog("InHouseP loadInHouse3");
		vidHolder = vidSurface.getHolder();
		CommercialBreakSDKUtils.cbsLog("InHouseP loadInHouse4");
		// surfaceCreated runs only after the surface is attached to a window; by then mediaPlayer
		// below has been assigned, and prepare there is synchronous.
		vidHolder.addCallback(new SurfaceHolder.Callback() {
			public void surfaceChanged(SurfaceHolder holder, int format,int width, int height) {  CommercialBreakSDKUtils.cbsLog("InHouseP surfaceChanged");}

			public void surfaceCreated(SurfaceHolder holder) {
				CommercialBreakSDKUtils.cbsLog("InHouseP surfaceCreated");

				try{
					mediaPlayer.setDisplay(vidHolder);
					mediaPlayer.setDataSource(m_video);
					mediaPlayer.prepare();	               

				}
				catch(Exception e){
					e.printStackTrace();
					// Clearing loadingAd lets isAdAvailable issue another request.
					loadingAd = false;
				}
			}

			public void surfaceDestroyed(SurfaceHolder holder) { CommercialBreakSDKUtils.cbsLog("InHouseP surfaceDestroyed");}             

		});            
		CommercialBreakSDKUtils.cbsLog("InHouseP loadInHouse5");
		try {
			// The player of an earlier load is released before it is replaced.
			if(mediaPlayer != null){
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();                              

			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {                    

				@Override
				public void onPrepared(MediaPlayer mp){
					CommercialBreakSDKUtils.cbsLog("InHouseP setOnPreparedListener");
					loadingAd = false;
					// Lets the next showAd call play this prepared player.
					isPreCached = true;
				}
			});

			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp){
					showEndCard();
				}
			});

			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					CommercialBreakSDKUtils.cbsLog("InHouseP setOnErrorListener");
					loadingAd = false;
					isPreCached = false;
					// reloadAd makes finishAd start a fresh request; since showNow is then true,
					// that response plays directly.
					finishAd(false, true);
					// Returning true marks the error handled, so MediaPlayer does not also call the
					// completion listener, which would lead to showEndCard.
					return true;
				}
			});

			vidSurface.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					try {            
						if(m_click_through.length() > 0){
							// Runs for each touch event delivered; returning false leaves the
							// event unconsumed.
							stopPosition = mediaPlayer.getCurrentPosition(); //remember playback position
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(CommercialBreakSDKUtils.replaceAPIKey(m_click_through)));
							CommercialBreakSDKActivity.m_activity.startActivity(browserIntent);
						}
					}
					catch (Exception e) {
					}

					return false;
				}
			});                                  

			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			mediaPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
			CommercialBreakSDKUtils.cbsLog("InHouseP loadInHouse6");     
		} catch (Exception e) {
			e.printStackTrace();
			CommercialBreakSDKUtils.cbsLog("InHouseP loadInHouse8");
		}
		// The end card is added to m_parentView here, so m_parentView must already be set.
		loadEndCard();
	}


	/**
	 * Direct path: adStartTime is taken before the video is even prepared, and the force-stop
	 * timer started by startAd still runs.
	 */
	private static void loadInHouse() {
		CommercialBreakSDKUtils.cbsLog("InHouseS loadInHouse");
		if(m_video.length() < 1){
			finishAd(false, false);
			return;
		}
		adStartTime = System.currentTimeMillis();
		CommercialBreakSDKUtils.cbsLog("InHouseS StartTime");
		adViewInHouse = new VideoView(CommercialBreakSDKActivity.m_activity);
		RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		adViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		m_parentView.addView(adViewInHouse, adViewLayoutParams);
		
		// Keeps the parent's first child on top until onPrepared brings the video view forward.
		m_parentView.bringChildToFront(m_parentView.getChildAt(0));
		
		adViewInHouse.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Finishes without reload, so the callback reports not shown when showNow is true.
				finishAd(false, false);
				CommercialBreakSDKUtils.cbsLog("InHouseSsetOnErrorListener");
				// Handled, so VideoView shows no error dialog and does not call the completion
				// listener after the ad has already finished.
				return true;
			}
		});

		adViewInHouse.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				CommercialBreakSDKUtils.cbsLog("InHouseSsetOnPreparedListener");
				// The force-stop limit therefore covers only loading, not playback.
				stopForceStopTimer();
				m_parentView.bringChildToFront(adViewInHouse);
			}
		});

		adViewInHouse.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {			
				showEndCard();		             
			}
		});



		adViewInHouse.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {            
					if(m_click_through.length() > 0){
						stopPosition = adViewInHouse.getCurrentPosition(); //remember playback position
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(CommercialBreakSDKUtils.replaceAPIKey(m_click_through)));
						CommercialBreakSDKActivity.m_activity.startActivity(browserIntent);
					}
				}
				catch (Exception e) {
				}
				return false;
			}
		});  

		try {
			// Without a media controller no playback controls appear; any exception while starting
			// is swallowed.
			adViewInHouse.setMediaController(null);
			adViewInHouse.setVideoURI(Uri.parse(m_video));
			adViewInHouse.start();
		} catch (Exception e) {
			
		}
		loadEndCard();
	}


	/**
	 * Each removal sits in its own try block so one failure does not stop the others. The
	 * mediaPlayer stop is nested in the adViewInHouse check, so it is skipped when only the cached
	 * path ran.
	 */
	private static void removeViewsFromLayout(){

		try {
			if(m_parentView != null && adViewInHouse != null){
				try {
					if(adViewInHouse != null){
						adViewInHouse.stopPlayback();
					}
				} catch (Exception e) {
				}
				
				try {
					if(mediaPlayer != null){
						mediaPlayer.stop();
					}
				} catch (Exception e) {
				}
				
				
				m_parentView.removeView(adViewInHouse);
			}
		} catch (Exception e) {
		}	
		
		try {
			if(m_parentView != null && m_webView != null){
				m_parentView.removeView(m_webView);
			}
		} catch (Exception e) {
			
		}
		
		try {
			if(m_parentView != null && vidSurface != null){
				m_parentView.removeView(vidSurface);
			}
		} catch (Exception e) {
			
		}
	}




	/**
	 * GETs the endpoint; on HTTP 200 it reads data.ad and copies any video, click_through and
	 * end_card values, and otherwise passes the body to checkForCommonError.
	 */
	private static void callAPIForInHouseAd(){

		MyAsyncHttpClient client = new MyAsyncHttpClient();

		client.get(CommercialBreakSDKUtils.kInHouseAd_API_URL, "", new MyCallback() {
			@Override
			public void onStart() {

			}

			@Override
			public void onFinished(WebServiceResponse result) {

				try {
					if(result.responseStatusCode == HttpURLConnection.HTTP_OK)
					{
						JSONObject jObject  = new JSONObject(result.responseString);
						jObject = jObject.getJSONObject("data");                                   
						jObject = jObject.getJSONObject("ad");    


						try {              
							if(jObject.has("video")){
								m_video = String.valueOf(jObject.get("video"));
							}
							if(jObject.has("click_through")){
								m_click_through = String.valueOf(jObject.get("click_through"));
							}
							// A JSON null end_card keeps the previous value rather than storing
							// the text "null".
							if(jObject.has("end_card") && jObject.get("end_card") != null && !jObject.isNull("end_card")){
								m_end_card = String.valueOf(jObject.get("end_card"));
								CommercialBreakSDKUtils.cbsLog(m_end_card);
							}
						} catch (Exception e) {            

						}
					}
					else
					{
						CommercialBreakSDKUtils.checkForCommonError(result.responseString);
					}
				} catch (Exception e) {

				}
				// The loader runs even after a failed request. A background request (showNow
				// false) prepares the cached player; a show plays the ad directly.
				if(!showNow){
					loadInHouseCache();
				}
				else{
					loadInHouse();
				}
			}
		});
	}

	/**
	 * Only the VideoView path is resumed here; the cached MediaPlayer is not restarted.
	 */
	public static void onResume(){
		if(adViewInHouse != null){
			adViewInHouse.seekTo(stopPosition);
			adViewInHouse.start();
		}
	}


	private static void startForceStopTimer(){
		CommercialBreakSDKUtils.cbsLog("InHouseSstartForceStopTimer");
		// Duration equals the interval, so this acts as a single 10-second deadline ending in
		// forceStopEverything.
		m_countDownTimer = new CountDownTimer(10000, 10000) {

		    public void onTick(long millisUntilFinished) {
		    	CommercialBreakSDKUtils.cbsLog("InHouseSstartForceStopTimer onTick");
		    }
		    public void onFinish() {
		    	CommercialBreakSDKUtils.cbsLog("InHouseSstartForceStopTimer onFinish");
		    	forceStopEverything();
		    }
		}.start();
	}

	private static void stopForceStopTimer(){
		try{if(m_countDownTimer != null){m_countDownTimer.cancel();}} catch(Exception e){}
		CommercialBreakSDKUtils.cbsLog("InHouseSstopForceStopTimer");
	}


	private static void forceStopEverything(){
		CommercialBreakSDKUtils.cbsLog("InHouseSforceStopEverything");
		// Ends the ad as not shown and does not request another.
		finishAd(false, false);
	}

	

	
	//Just In Case We have End Card
	private static void loadEndCard(){
		if(m_end_card.length() > 0){
			m_webView = new WebView(m_parentView.getContext());
			m_webView.setVisibility(View.GONE);
			RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			adViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			m_parentView.addView(m_webView, adViewLayoutParams);
			m_webView.loadUrl(m_end_card);
			m_webView.getSettings().setJavaScriptEnabled(true);
			m_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			m_webView.setWebViewClient(new WebViewClient(){

			    @Override
			    public boolean shouldOverrideUrlLoading(WebView view, String url) {    
			    	CommercialBreakSDKUtils.cbsLog(url);
			        // Phone links open the dialer rather than loading in the WebView.
			        if (url.startsWith("tel:")) {
			            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
			            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			            CommercialBreakSDKUtils.mContext.startActivity(intent);
			            return true;
			        }
			        if (url.startsWith("mailto:")) {
			        	// Splitting "mailto:x" gives ["", "x"], so index 1 is everything after the
			        	// prefix, including any query part.
			        	final String[] mailtoParts = url.split("mailto:");
						 final Intent emailIntent = new Intent( android.content.Intent.ACTION_SEND);
							emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							emailIntent.setType("text/plain");
							emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mailtoParts[1]});
							CommercialBreakSDKUtils.mContext.startActivity(emailIntent);
							return true;
			        }
			        // App-store links are loaded in the WebView and also handed to an external
			        // activity; true is returned whether or not that launch fails.
			        if (url.startsWith("market://") || url.startsWith("https://play.google.com/store/apps/details?id=")) {
			        	view.loadUrl(url);
			        	try {
			        		Intent localIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							CommercialBreakSDKUtils.mContext.startActivity(localIntent);
							return true;
						} catch (Exception e) {
							e.printStackTrace();
							return true;
						}
			        }
			        
			        // This link ends the ad and reports it as shown.
			        if (url.startsWith("closewindow:")) {		        	
			        	finishAd(true, false);
			        	return true;
			        }
			        
			        // This scheme opens the click-through URL like a video tap; any exception is
			        // swallowed.
			        if (url.startsWith("apsalar:")) {
			        	try {            
							if(m_click_through.length() > 0){
								stopPosition = adViewInHouse.getCurrentPosition(); //remember playback position
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(CommercialBreakSDKUtils.replaceAPIKey(m_click_through)));
								CommercialBreakSDKActivity.m_activity.startActivity(browserIntent);
							}
						}
						catch (Exception e) {
						}
			        	return true;
			        }
			        // All other links load inside the same end card WebView.
			        view.loadUrl(url);
			        return true;
			    }
			});
		}
	}

	/**
	 * Reveals the end card prepared by loadEndCard; with no end card the ad ends at once and
	 * counts as shown.
	 */
	private static void showEndCard(){
		if(m_end_card.length() > 0){
			m_webView.setVisibility(View.VISIBLE);
			m_parentView.bringChildToFront(m_webView);
		}
		else{
			finishAd(true, false);
		}
	}
}
