/*
 * Bridges the YuMe SDK and PerkYumeAd as a lazily built singleton that also answers the SDK's app
 * callbacks. It owns the SDK object, initialises it for preroll ads, and turns SDK events into
 * doInit and doFinish calls, but only when PerkYumeAd is in streaming mode. A static flag
 * remembers a successful init, so later initYuMeSDK calls skip the SDK init and report success at
 * once. Most SDK calls are wrapped so that an exception becomes false, null or a log line. It also
 * supplies the stored context and the screen size to the SDK.
 */
package com.renvivex.adsdks.yume;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.renvivex.utils.CommercialBreakSDKUtils;
import com.yume.android.sdk.YuMeAdBlockType;
import com.yume.android.sdk.YuMeAdEvent;
import com.yume.android.sdk.YuMeAdParams;
import com.yume.android.sdk.YuMeAdStatus;
import com.yume.android.sdk.YuMeAdViewInfo;
import com.yume.android.sdk.YuMeAppInterface;
import com.yume.android.sdk.YuMeException;
import com.yume.android.sdk.YuMeSDKInterface;
import com.yume.android.sdk.YuMeSDKInterfaceImpl;
import com.yume.android.sdk.YuMeSdkUsageMode;
import com.yume.android.sdk.YuMeStorageMode;

public class YuMeInterface implements YuMeAppInterface 
{
	private static YuMeInterface yumeInterface = null;
	
	/**
	 * Set by INIT_SUCCESS and cleared by INIT_FAILED, cleanUp and deInitYuMeSDK.
	 */
	private static boolean m_bIsYumeInitSuccess = false;
	private YuMeSDKInterface yumeSDK = null;
	/**
	 * Read by PerkYumeAd.isAdPlaying. Set by displayAd and AD_PLAYING, and cleared by a failed
	 * show, AD_NOT_READY and AD_COMPLETED.
	 */
	public static boolean YuMeAdPlaying = false;
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	
	private YuMeInterface()
	{
		// Below API 16, yumeSDK stays null and each call on it throws a NullPointerException that
		// the catch blocks absorb: sdkIsAdAvailable gives false, displayAd gives false, and
		// initYuMeSDK reports doInit(false) in streaming mode.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) //(api 16 android 4.1)
		{
			if(yumeSDK == null)
				yumeSDK = new YuMeSDKInterfaceImpl();
		}
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance.
	 */
	public static synchronized YuMeInterface getYuMeInterface()
	{
		if (yumeInterface == null)
			yumeInterface = new YuMeInterface();
		
		return yumeInterface;
	}

	@Override
	public Object clone()throws CloneNotSupportedException
	{
	    // Cloning is refused so the singleton cannot be copied.
	    throw new CloneNotSupportedException();
	}
	
	public void cleanUp(){
		
		// Clears the shared instance and the init flag; the next getYuMeInterface builds a new
		// one, whose SDK is initialised again.
		yumeInterface = null;
		m_bIsYumeInitSuccess = false;
	}
	   
	/**
	 * Pauses the SDK download; SDK errors are printed and other failures ignored, as in resumeAd.
	 */
	public void pauseAd()
	{
	    try
	    {
	          yumeSDK.YuMeSDK_PauseDownload();
	    }
	    catch(YuMeException ye)
	    {
	    	ye.printStackTrace();
	    }
	    catch(Exception e)
	    {
	    }
	}

	public void resumeAd() {

		try {
			yumeSDK.YuMeSDK_ResumeDownload();
		} catch (YuMeException ye) {

			ye.printStackTrace();
		} catch (Exception e) {
		}
	}

	/**
	 * Events not handled below fall through the switch with no effect; AD_READY_TO_PLAY and
	 * AD_STOPPED only log.
	 */
	public void YuMeApp_EventListener(YuMeAdBlockType adBlockType, YuMeAdEvent adEvent, YuMeAdStatus adStatus) 
	{
		switch(adEvent) 
	    {
	       case INIT_SUCCESS:
	         {
	              showInfo("INIT_SUCCESS.");
	              // The flag is set before doInit, so an initYuMeSDK call made from there or later
	              // skips the SDK init.
	              m_bIsYumeInitSuccess = true;

	              if(PerkYumeAd.m_bIsFromStreamingMode)
	            	  PerkYumeAd.doInit(m_bIsYumeInitSuccess);

	    		  showInfo("PerkYumeAd.doInit");
	        }
	        break;
	            
	        case INIT_FAILED:
	        {
	            showError("INIT_FAILED.");
	            m_bIsYumeInitSuccess = false;
	      
	            if(PerkYumeAd.m_bIsFromStreamingMode)
	            	PerkYumeAd.doInit(m_bIsYumeInitSuccess);
	    
	            showInfo("PerkYumeAd.doInit");
	        }
	        break;
	            
	        case AD_READY_TO_PLAY:
	             {
	  	                showInfo("AD_READY_TO_PLAY.");
	             }
	             break;
	            
	        // An ad that is not ready ends as not shown, so the break goes on.
	        case AD_NOT_READY:
	             {
	                if(adStatus == YuMeAdStatus.CACHED_AD_EXPIRED)
	                	showInfo("CACHED_AD_EXPIRED.");
	                else
	                	showInfo("AD_NOT_READY.");
	              
	                showInfo("PerkYumeAd.doFinish 1");
	                if(PerkYumeAd.m_bIsFromStreamingMode)
	                	PerkYumeAd.doFinish(false);

	                YuMeAdPlaying = false;
	            }
	            break;
	            
	        case AD_PLAYING:
	             {
	                 YuMeAdPlaying = true;
	                 showInfo("AD_PLAYING.");
	            }
	            break;
	            
	        case AD_COMPLETED:
	            {
	              showInfo("AD_COMPLETED.");
	              showInfo("PerkYumeAd.doFinish 2");
	              
	              if(PerkYumeAd.m_bIsFromStreamingMode)		  	         
	            	  PerkYumeAd.doFinish(true);

	              YuMeAdPlaying = false;
	            }
	            break;
	            
	        case AD_STOPPED:
	            {
	                showInfo("AD_STOPPED.");
	            } 
	            break;   
		}	
	}

	public void showInfo(String infoMsg)
	{
		CommercialBreakSDKUtils.cbsLog("YuMe " + infoMsg);
	}
	
	public void showError(String errMsg)
	{
		CommercialBreakSDKUtils.cbsLog("YuMe error " + errMsg);
	}
	
	public Context YuMeApp_GetApplicationContext(){
		return getApplicationContext();
	}
	
	public Context YuMeApp_GetActivityContext(){
		return getActivityContext();
	}
	
	/**
	 * Returns null when no context is stored; otherwise the full display size in pixels, placed at
	 * 0, 0.
	 */
	public YuMeAdViewInfo YuMeApp_GetAdViewInfo()
	{
		
		//Set the dimensions (width,height) of app.
	   if(getApplicationContext() == null)
		   return null;
	   
	   Display display = ((WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	   display.getMetrics(displayMetrics);
	    
	   YuMeAdViewInfo adViewInfo = new YuMeAdViewInfo();
	   
	   adViewInfo.width  = displayMetrics.widthPixels;
	   adViewInfo.height = displayMetrics.heightPixels;
	   adViewInfo.left   = 0;
	   adViewInfo.top    = 0;
	   adViewInfo.statusBarAndTitleBarHeight = PerkYumeAd.STATUS_BAR_AND_TITLE_BAR_HEIGHT;
	   
	   return adViewInfo;
	}

	public String YuMeApp_GetUpdatedQSParams() 
	{
		return null;    
	}
	
	/**
	 * Both context getters return the same stored context.
	 */
	public Context getActivityContext()
	{
		return CommercialBreakSDKUtils.mContext;
	}
	
	public Context getApplicationContext()
	{
		return CommercialBreakSDKUtils.mContext;
	}
	
	public String getVersion()
	{
		// Stays null if the SDK call fails.
		String sdkVersion = null;
		try 
		{
			sdkVersion = yumeSDK.YuMeSDK_GetVersion();
		} 
		catch (YuMeException e) 
		{
		} 
		catch(Exception e)
		{
			
		}
		return sdkVersion;
	}

	public void initYuMeSDK(String identifier, String url)
	{
		// Example: the first call sends YuMeSDK_Init, and the result arrives later as INIT_SUCCESS
		// or INIT_FAILED. Once that succeeds, each later call skips init and calls doInit(true)
		// directly in streaming mode.
		if(m_bIsYumeInitSuccess == true)
		{
			if(PerkYumeAd.m_bIsFromStreamingMode)		  	         
		  	 PerkYumeAd.doInit(m_bIsYumeInitSuccess);
	    	
	    	showInfo("PerkYumeAd.doInit");
		}
		else
		{
			 
			try
		    {
				
			    // The server URL and domain come from the caller; the storage size, both timeouts,
			    // the preroll block type, the prefetch usage mode and internal storage are fixed.
			    YuMeAdParams adParams 			= new YuMeAdParams();
			    adParams.adServerUrl          	= url;
			    adParams.domainId             	= identifier;
			    adParams.storageSize          	= 10.0f;
			    adParams.adTimeout            	= 8;
			    adParams.videoTimeout         	= 8;
			    adParams.eAdBlockType         	= YuMeAdBlockType.PREROLL;
			    adParams.eSdkUsageMode        	= YuMeSdkUsageMode.PREFETCH_MODE;
				adParams.eStorageMode			= YuMeStorageMode.INTERNAL_STORAGE;					
			
			    yumeSDK.YuMeSDK_Init(adParams, this);
		    }
		    catch(YuMeException e)
			{
		    	// An init that throws is reported straight away instead of through INIT_FAILED,
		    	// and the flag stays false so the next call tries again.
		    	if(PerkYumeAd.m_bIsFromStreamingMode)
		    		PerkYumeAd.doInit(false);
			}
			catch(Exception e)
		    {
		    	if(PerkYumeAd.m_bIsFromStreamingMode)
		    		PerkYumeAd.doInit(false);
		    }  
		} 
	}
	
	public void deInitYuMeSDK() 
	{
		
		try
		{
		    yumeSDK.YuMeSDK_DeInit();
		}
		catch(YuMeException e)
		{
			 
		}
		catch(Exception e)
	    {
	    	 
	    } 
		
		// After deinit every SDK method here fails; those failures are caught and give false or
		// null, and a later init reports its failure.
		yumeSDK = null;
		m_bIsYumeInitSuccess = false;
	} 
	
	/**
	 * False when no ad is ready or when the call throws.
	 */
	public boolean sdkIsAdAvailable() 
	{ 
		boolean bRetVal = false;
		try
		{
		     bRetVal = yumeSDK.YuMeSDK_IsAdAvailable();
		     if(!bRetVal)
		    	 showError("YuMeSDK_IsAdAvailable(): No Prefetched Ad Present.");
		}
		catch(YuMeException e)
		{
		     showError(e.getMessage());
		}
		catch(Exception e)
		{
		     e.printStackTrace();
		}
		return bRetVal;
	}
	  
	public boolean displayAd(FrameLayout fLayout)
	{
		// Returns true only when the show call did not throw.
		boolean retVal = false;
		try
		{
			 // Set before the show call and cleared if it throws; otherwise AD_COMPLETED clears
			 // it.
			 YuMeAdPlaying = true;
		     yumeSDK.YuMeSDK_ShowAd(fLayout);
		     retVal = true;
		}
		catch(YuMeException e)
		{
		     YuMeAdPlaying = false;
		     showError(e.getMessage());
		}
		catch(Exception e)
		{
		     YuMeAdPlaying = false;
		}
		return retVal;
	}
	
	/**
	 * Forwards the back key to the SDK; failures are ignored.
	 */
	public void backKeyPressed()
	{
		try
		{
			yumeSDK.YuMeSDK_BackKeyPressed();
		}
		catch(YuMeException e)
		{
			
		}
		catch(Exception e)
		{
			
		}
	}
	   
	/**
	 * Stops the current ad; failures are ignored.
	 */
	public void stopAd()
	{
	    try
		{
			yumeSDK.YuMeSDK_StopAd();
		}
		catch(YuMeException e)
		{
			
		}
		catch(Exception e)
		{
			
		}
	}
}
