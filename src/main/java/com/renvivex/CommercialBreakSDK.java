package com.renvivex;

import android.app.Activity;
import android.content.Intent;

import com.renvivex.activities.CommercialBreakSDKActivity;
import com.renvivex.adsdks.adcolony.PerkAdColonyAd;
import com.renvivex.adsdks.aerserv.PerkAerservAd;
import com.renvivex.adsdks.common.CBSConstants;
import com.renvivex.adsdks.fan.PerkFANAd;
import com.renvivex.adsdks.ima.PerkIMAAd;
import com.renvivex.adsdks.inhouse.PerkInHouse;
import com.renvivex.adsdks.liverail.PerkLiverailAd;
import com.renvivex.adsdks.rhythm.PerkRhythmAd;
import com.renvivex.adsdks.spotx.PerkSpotXAd;
import com.renvivex.adsdks.tremor.PerkTremorAd;
import com.renvivex.adsdks.yume.PerkYumeAd;
import com.renvivex.callbacks.Interfaces;
import com.renvivex.utils.CommercialBreakSDKUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Commercial Break SDK class
 * Static interface to allow developers to interact with the SDK.
 */
public class CommercialBreakSDK {

	/**
	 * Shared by every caller and filled by initClasses; getadClass reads from it.
	 */
	static HashMap<String,PerkAdClass> adClasses=new HashMap<String, CommercialBreakSDK.PerkAdClass>();
	public static class PerkAdClass{
		String adClassType;
		Class adClass;
	}

	/**
	 * Initialize Commercial Break SDK
	 * 
	 * @param context
	 *            The Activity used to launch the ad player
	 * @param appId
	 *            Key of your app
	 * @param callback
	 *            Called when the SDK is initialized
	 */
	public static void init(Activity context,String appId, Interfaces.CommercialBreakSDKInitCallback callback) {
		// The Activity and callback are stored before initSDK runs, so that anything initSDK
		// reports can already reach them.
		CommercialBreakSDKUtils.mContext = context;
		CommercialBreakSDKUtils.m_callbackInit = callback;

		// initClasses runs after initSDK, so the map in adClasses is still empty while initSDK
		// runs.
		CommercialBreakSDKUtils.initSDK(appId);
		
		initClasses();
	}


	/**
	 * Set object for all classes.
	 */
	public static void initClasses() {
		PerkAdClass perkAdClassPerkAdColonyAd=new PerkAdClass();
		perkAdClassPerkAdColonyAd.adClass=PerkAdColonyAd.class;
		perkAdClassPerkAdColonyAd.adClassType="PerkAdColonyAd";
		
		PerkAdClass perkAdClassPerkAerservAd=new PerkAdClass();
		perkAdClassPerkAerservAd.adClass=PerkAerservAd.class;
		perkAdClassPerkAerservAd.adClassType="PerkAerservAd";
		
		PerkAdClass perkAdClassPerkFANAd=new PerkAdClass();
		perkAdClassPerkFANAd.adClass=PerkFANAd.class;
		perkAdClassPerkFANAd.adClassType="PerkFANAd";
		
		PerkAdClass perkAdClassPerkIMAAd=new PerkAdClass();
		perkAdClassPerkIMAAd.adClass=PerkIMAAd.class;
		perkAdClassPerkIMAAd.adClassType="PerkIMAAd";
 
		PerkAdClass perkAdClassPerkInHouse=new PerkAdClass();
		perkAdClassPerkInHouse.adClass=PerkInHouse.class;
		perkAdClassPerkInHouse.adClassType="PerkInHouse";
		
		PerkAdClass perkAdClassPerkLiverailAd=new PerkAdClass();
		perkAdClassPerkLiverailAd.adClass=PerkLiverailAd.class;
		perkAdClassPerkLiverailAd.adClassType="PerkLiverailAd";
		
		
		PerkAdClass perkAdClassPerkRhythmAd=new PerkAdClass();
		perkAdClassPerkRhythmAd.adClass=PerkRhythmAd.class;
		perkAdClassPerkRhythmAd.adClassType="PerkRhythmAd";
		
		PerkAdClass perkAdClassPerkSpotXAd=new PerkAdClass();
		perkAdClassPerkSpotXAd.adClass=PerkSpotXAd.class;
		perkAdClassPerkSpotXAd.adClassType="PerkSpotXAd";
		
		PerkAdClass perkAdClassPerkTremorAd=new PerkAdClass();
		perkAdClassPerkTremorAd.adClass=PerkTremorAd.class;
		perkAdClassPerkTremorAd.adClassType="PerkTremorAd";
		
		PerkAdClass perkAdClassPerkYumeAd=new PerkAdClass();
		perkAdClassPerkYumeAd.adClass=PerkYumeAd.class;
		perkAdClassPerkYumeAd.adClassType="PerkYumeAd";
		
		 
	//set to adClasses HashMap
		
		adClasses.put(CBSConstants.adcolonyAd, perkAdClassPerkAdColonyAd);
		adClasses.put(CBSConstants.aerservAd, perkAdClassPerkAerservAd);
		adClasses.put(CBSConstants.fanAd, perkAdClassPerkFANAd);
		adClasses.put(CBSConstants.imaAd, perkAdClassPerkIMAAd);
		adClasses.put(CBSConstants.inhouseAd, perkAdClassPerkInHouse);
		adClasses.put(CBSConstants.liverailAd, perkAdClassPerkLiverailAd);
		adClasses.put(CBSConstants.rhythmAd, perkAdClassPerkRhythmAd);
		adClasses.put(CBSConstants.spotxAd, perkAdClassPerkSpotXAd);
		adClasses.put(CBSConstants.tremorAd, perkAdClassPerkTremorAd);
		adClasses.put(CBSConstants.yumeAd, perkAdClassPerkYumeAd);
		
	}
	
	/**
	 * Returns null for any type that has no entry, including before init has run.
	 */
	public static PerkAdClass getadClass(String adType){
		return adClasses.get(adType);
	}

	/**
	 * Show the next Video Ad in the stack. This function will fail if
	 * init() has not been called
	 * 
	 */
	public static void showVideoAd(Map<String, String> params,
			Interfaces.CommercialBreakSDKVideoCallback callback) {
		// Multiple Ads
		CommercialBreakSDKActivity.m_nMaxAds = CommercialBreakSDKActivity.m_nDefaultMaxAds;
		// Close button
		CommercialBreakSDKActivity.m_bIsCloseButton = CommercialBreakSDKActivity.m_bIsCloseButtonDefault;
		// Show Countdown Screen
		CommercialBreakSDKActivity.m_bIsDisabledShowCountdownScreen = CommercialBreakSDKActivity.m_bIsDisabledShowCountdownScreenDefault;

		// The three activity settings were already reset to their defaults above, so each call
		// starts from the defaults. Only the keys present in params override them.
		if (params != null && !params.isEmpty()) {

			// Each key has its own try block, so one unparsable value does not stop the other keys
			// from applying.
			try {
				if (params.containsKey("max_ads")) {
					String strMaxAds = String.valueOf(params.get("max_ads"));
					// A non-numeric value throws here and is swallowed, which keeps the default.
					// For example, "abc" gives the default count, while "3" gives 3.
					int nMaxAds = Integer.valueOf(strMaxAds);
					// Zero or negative counts are ignored, so the default count stays.
					if (nMaxAds > 0) {
						CommercialBreakSDKActivity.m_nMaxAds = nMaxAds;
					}
				}
			} catch (Exception e) {
			}

			try {
				if (params.containsKey("placement_name")) {
					String placement_name = String.valueOf(params.get("placement_name"));
					// This value stays set after this call and affects later calls that do not
					// pass placement_name.
					CommercialBreakSDKUtils.m_placement_id = placement_name;
				}
			} catch (Exception e) {
			}
			
			try {
				if (params.containsKey("close_button")) {
					String strCloseButton = String.valueOf(params
							.get("close_button"));
					// Boolean.valueOf is true only for "true", ignoring case. Any other text, or
					// "null" from a missing value, gives false.
					boolean close_button = Boolean.valueOf(strCloseButton);
					CommercialBreakSDKActivity.m_bIsCloseButton = close_button;

				}
			} catch (Exception e) {
			}

			try {
				if (params.containsKey("show_countdown_screen")) {
					// Convert from show_countdown_screen to
					// m_bIsDisabledShowCountdownScreen
					String strshowCountdownScreen = String.valueOf(params
							.get("show_countdown_screen"));
					boolean showCountdownScreen = Boolean
							.valueOf(strshowCountdownScreen);
					// The setting is stored inverted, so "true" means the countdown screen is not
					// disabled.
					CommercialBreakSDKActivity.m_bIsDisabledShowCountdownScreen = !showCountdownScreen;
					CommercialBreakSDKUtils.cbsLog(CommercialBreakSDKActivity.m_bIsDisabledShowCountdownScreen+"");
				}
			} catch (Exception e) {
			}

		}

		// The callback is stored before the activity starts, so the activity can reach it on
		// launch. A later call replaces it.
		CommercialBreakSDKUtils.m_callbackVideo = callback;
		
		Intent intent = new Intent(CommercialBreakSDKUtils.mContext,CommercialBreakSDKActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets the launch work from any context. SINGLE_TOP reuses an
		// activity that is already on top instead of stacking a second one.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// This uses the context stored by init, so init must have been called first.
		CommercialBreakSDKUtils.mContext.startActivity(intent);
	}

	/**
	 * Reports through the callback whether a commercial break is available
	 * 
	 * @param callback
	 */
	public static void isCommercialBreakAvailable(
			Interfaces.CommercialBreakSDKAvailableCallback callback) {
		// Only one availability callback is held at a time, so a later call replaces an earlier
		// one that has not been answered yet.
		CommercialBreakSDKUtils.m_callbackAvailable = callback;
		CommercialBreakSDKUtils.isCommercialBreakAvailable();
	}

	/**
	 * Reports through the callback whether an ad is cached
	 * 
	 * @param callback
	 */
	public static void isCommercialBreakAdCached(
			Interfaces.CommercialBreakSDKAdCachedCallback callback) {
		CommercialBreakSDKUtils.m_callbackAdCached = callback;
		CommercialBreakSDKUtils.isCommercialBreakAdCached();
	}

	/**
	 * Ad Blocker Detected callback
	 * 
	 * @param callback
	 */
	public static void setCommercialBreakSDKAdBlockCallback(
			Interfaces.CommercialBreakSDKAdBlockCallback callback) {
		CommercialBreakSDKUtils.m_callbackAdBlock = callback;
	}

	/**
	 * Called on all Advertising SDK Events
	 * 
	 * @param callback
	 */
	public static void setCommercialBreakSDKAdEventsCallback(
			Interfaces.CommercialBreakSDKAdEventsCallback callback) {
		CommercialBreakSDKUtils.m_callbackAdEvents = callback;
	}

	/**
	 * Allow to customize timeout ads duration (in seconds)
	 * 
	 * @param seconds
	 *            timeout in seconds.
	 */
	public static void setCommercialBreakSDKRequestTimeout(int seconds) {
		// This flag records that a timeout was set explicitly, so even a value of 0 counts as set.
		CommercialBreakSDKUtils.m_bIsRequestTimeoutSet = true;
		CommercialBreakSDKUtils.m_nRequestTimeout = seconds;
	}

	/**
	 * Set to enable or disable debug mode in logcat console
	 * 
	 * @param enable
	 *            true or false to enable or disable logcat debug mode
	 */
	public static void setDebug(boolean enable) {
		CommercialBreakSDKUtils.m_bIsDebugEnabled = enable;
	}

	/**
	 * Simple placement tracking
	 * 
	 * @param placement_name
	 *            the placement name, "default" when null or empty
	 */
	public static void setPlacement(String placement_name) {
		try {
			// Null or empty names fall back to "default" before updatePlacement runs.
			if (placement_name != null && !placement_name.isEmpty()) {
				// Nothing to do
			} else {
				placement_name = "default";
			}

			CommercialBreakSDKUtils.m_placement_id = placement_name;
			CommercialBreakSDKUtils.updatePlacement();
		} catch (Exception e) {
		}
	}
}
