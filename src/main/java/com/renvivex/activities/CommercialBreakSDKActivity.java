/*
 * Runs a full-screen commercial break: it fetches an ordered list of ad networks (the waterfall)
 * for the current placement, then fills up to m_nMaxAds slots by trying the list entries in turn
 * until one reports success. callAPIForWaterfall fills m_arrWaterfall and calls startCountDown,
 * whose wait screen hands off to startNextAdForPod, which calls startAdForWaterfall to send the
 * entry at m_nCurrentAdIndexWaterfall to its network wrapper. Each wrapper answers through
 * AdSDKCallback: success goes to onAdFinishedSuccess and a new countdown, failure goes to
 * startNextAd and the next entry. The counters m_nTotalAdCount, m_nSuccessAdCount and
 * m_nCurrentAdIndexWaterfall are shared by all these steps, and forceStopEverything reports the
 * results through the static callbacks and finishes the activity once the slots run out or the
 * user quits.
 */
package com.renvivex.activities;

import static com.renvivex.utils.CommercialBreakSDKUtils.cbsLog;
import static com.renvivex.utils.CommercialBreakSDKUtils.checkForAdBlock;
import static com.renvivex.utils.CommercialBreakSDKUtils.checkForCommonError;
import static com.renvivex.utils.CommercialBreakSDKUtils.kWaterfall_API_URL;
import static com.renvivex.utils.CommercialBreakSDKUtils.m_bIsAdblockerEnabled;
import static com.renvivex.utils.CommercialBreakSDKUtils.m_callbackAdBlock;
import static com.renvivex.utils.CommercialBreakSDKUtils.m_callbackVideo;
import static com.renvivex.utils.CommercialBreakSDKUtils.m_placement_id;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aerserv.sdk.view.ASVastInterstitialActivity;
import com.aerserv.sdk.view.ASWebviewInterstitialActivity;
import com.renvivex.adsdks.AdSDKCallback;
import com.renvivex.adsdks.adcolony.PerkAdColonyAd;
import com.renvivex.adsdks.aerserv.PerkAerservAd;
import com.renvivex.adsdks.fan.PerkFANAd;
import com.renvivex.adsdks.ima.PerkIMAAd;
import com.renvivex.adsdks.inhouse.PerkInHouse;
import com.renvivex.adsdks.liverail.PerkLiverailAd;
import com.renvivex.adsdks.rhythm.PerkRhythmAd;
import com.renvivex.adsdks.spotx.PerkSpotXAd;
import com.renvivex.adsdks.tremor.PerkTremorAd;
import com.renvivex.adsdks.yume.PerkYumeAd;
import com.renvivex.utils.Base64Images;
import com.renvivex.utils.CommercialBreakSDKUtils;
import com.renvivex.utils.CustomProgressBar;
import com.renvivex.utils.MyAsyncHttpClient;
import com.renvivex.utils.MyCallback;
import com.renvivex.utils.WebServiceResponse;
import com.facebook.ads.InterstitialAdActivity;
import com.jirbo.adcolony.AdColonyFullscreen;
import com.rhythmone.ad.sdk.RhythmOneAdActivity;
import com.tremorvideo.sdk.android.videoad.Playvideo;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The static settings are read at set points: m_bIsCloseButton only while building views in
 * onCreate, and m_nMaxAds and m_bIsDisabledShowCountdownScreen each time a countdown or slot
 * decision runs.
 */
public class CommercialBreakSDKActivity extends CombreActivity
{
	public static int m_nDefaultMaxAds = 5;
	/**
	 * Number of slots in one break; every slot, filled or not, counts against it, and reaching it
	 * ends the break through forceStopEverything. A value of 1 or less also skips the countdown
	 * screen.
	 */
	public static int m_nMaxAds = 5;
	public static boolean m_bIsCloseButtonDefault = false;
	/**
	 * Read once in addCountDownLabel, so changing it after onCreate does not add or remove the
	 * close control for the running break.
	 */
	public static boolean m_bIsCloseButton = false;
	public static boolean m_bIsDisabledShowCountdownScreenDefault = false;
	/**
	 * When true, startCountDown goes straight to the next slot with no 4-second wait screen.
	 */
	public static boolean m_bIsDisabledShowCountdownScreen = false;
	/**
	 * Set to the running activity in onCreate; being static, it points at the last created
	 * instance and is not cleared in this class.
	 */
	public static Activity m_activity;
	
	
    /**
     * Ordered waterfall entries, each a map with the string keys name, identifier, url, cache and
     * ad_duration_min. Empty until the response is parsed, and left empty if the request or parse
     * fails.
     */
    public ArrayList<HashMap<String, String>> m_arrWaterfall  = new ArrayList<HashMap<String, String>>();
	/**
	 * Waterfall id from the response as a string; stays empty when the response has no id.
	 */
	String m_waterfall_id = "";

	//View Components
	CountDownTimer m_countDownTimer;
	/**
	 * Root view, passed to most network wrappers as the container for their ads; the spinner and
	 * the countdown overlay are its children.
	 */
	static RelativeLayout m_mainView;
	ProgressBar progressBar;
	RelativeLayout viewCountDown;
	CustomProgressBar progressBarCountDown;
	TextView textViewCountDown;
	LinearLayout viewCloseCommercialBreak;
	
	//Ad Info
	int m_nTotalAdCount = 0;
	/**
	 * Counts only filled slots, while m_nTotalAdCount counts every slot used up, filled or not;
	 * the break ends when m_nTotalAdCount reaches m_nMaxAds.
	 */
	int m_nSuccessAdCount = 0;
	/**
	 * Index of the next waterfall entry to try; set back to 0 at the start of each slot, and equal
	 * to m_arrWaterfall.size() once every entry has been tried.
	 */
	int m_nCurrentAdIndexWaterfall = 0;
	
	/**
	 * Set when startAdForWaterfall runs with its active check on and the check fails; onResume
	 * then retries the dispatch and clears it.
	 */
	boolean adPending = false;
	
	/**
	 * Builds the black full-screen root with its spinner and hidden countdown overlay, signals the
	 * break start, then requests the waterfall. The views must exist before the request, because
	 * its completion calls startCountDown, which shows viewCountDown and writes to
	 * textViewCountDown.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        cbsLog("Ad  onCreate");

        m_activity=this;
        

        //Hide Action Bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // setContentView runs only after requestWindowFeature, which Android requires to be called
        // before any content is added.
        m_mainView = new RelativeLayout(this);
        LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        m_mainView.setBackgroundColor(Color.BLACK);
        setContentView(m_mainView,rlp);

        addProgressBar();
        addCountDownLabel();

        // Notifies the host once per break, before the waterfall request is sent.
        if (m_callbackVideo!=null)
        {
        	cbsLog("Ad  onCommercialBreakStart");
        	m_callbackVideo.onCommercialBreakStart();
        }
        
        //Disable Adblocker Alert
        m_bIsAdblockerEnabled = false;
        
        //Get Waterfall from API
        callAPIForWaterfall();
        // m_bIsAdblockerEnabled was cleared just above, before any network is tried, so the
        // ad-block flag reflects only checks made during this break.
        cbsLog("Ad onCreate end");
        
        //Disable Screen Lock
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    
	@Override
	public void onBackPressed()
	{
		
	}

    /**
     * Fetches the waterfall for m_placement_id and fills m_arrWaterfall from it. Whatever the
     * outcome, its completion starts the first countdown, so the break always proceeds once the
     * response arrives.
     */
    private void callAPIForWaterfall()
    {
    	cbsLog("Ad callAPIForWaterfall");
        cbsLog("Placement -> "+m_placement_id);
        cbsLog(kWaterfall_API_URL+".json?"+"placement="+m_placement_id);

    	MyAsyncHttpClient client = new MyAsyncHttpClient();
        // Sends placement=<id> as the query of <kWaterfall_API_URL>.json; the callback both parses
        // the list and starts the first countdown.
        client.get(kWaterfall_API_URL+".json", "placement="+m_placement_id, new MyCallback()
        {
        	@Override
        	public void onStart()
        	{
        		
        	}
			@Override
			public void onFinished(WebServiceResponse result)
			{
				try
		    	{
					cbsLog("Ad callAPIForWaterfall onfinished");
					cbsLog(result.responseString);
					// Any status other than 200 leaves the waterfall empty; the body goes to
					// checkForCommonError and the break still carries on.
					if(result.responseStatusCode == HttpURLConnection.HTTP_OK)
					{
						cbsLog("Ad callAPIForWaterfall successs");
						
						JSONObject jObject = new JSONObject(result.responseString);
						// Expected shape is data.waterfall with an optional id and an sdks array;
						// a missing data or waterfall key throws into the outer catch, leaving the
						// list empty.
						jObject = jObject.getJSONObject("data");
						jObject = jObject.getJSONObject("waterfall");
						
						try
						{
							// The id is optional and read in its own try, so a bad id never stops
							// the sdks list from being read.
							if(jObject.has("id"))
								m_waterfall_id = String.valueOf(jObject.get("id"));
							
						}catch(Exception e)
						{
							
						}
						JSONArray jArray = jObject.getJSONArray("sdks");
						for(int i=0;i< jArray.length();i++)
						{
							JSONObject jObj = (JSONObject)jArray.get(i);
							// name and identifier are required: get throws when either is missing,
							// which ends the loop in the outer catch and keeps only the entries
							// added before it.
							String name = String.valueOf(jObj.get("name"));
							String identifier = String.valueOf(jObj.get("identifier"));
							String url = "";
							// url and cache are optional and default to the empty string.
							if(jObj.has("url"))
								url = String.valueOf(jObj.get("url"));
							String strCached = "";
							// Kept as text; startAdForWaterfall turns it into a boolean with
							// Boolean.valueOf, so only a value reading true, in any case, picks
							// the cached path, and a missing key means not cached.
							if(jObj.has("cache"))
								strCached = String.valueOf(jObj.get("cache"));
							int ad_duration_min = 0;
							try
							{
								// A missing or non-numeric value becomes 0; for example "15" gives
								// 15 and "abc" gives 0.
								if(jObj.has("ad_duration_min"))
									ad_duration_min = Integer.valueOf(String.valueOf(jObj.get("ad_duration_min")));
								else
									ad_duration_min = 0;
								
							}catch(Exception e)
							{
								ad_duration_min = 0;
							}
							
							
							//Add To Array
							HashMap<String, String> prodHashMap = new HashMap<String, String>();
							prodHashMap.put("name", name);
							prodHashMap.put("identifier", identifier);
							prodHashMap.put("url", url);
							prodHashMap.put("cache", strCached);
							prodHashMap.put("ad_duration_min", String.valueOf(ad_duration_min));
							
							m_arrWaterfall.add(prodHashMap);
						}
					}else
					{
						cbsLog("Ad callAPIForWaterfall failed");
						checkForCommonError(result.responseString);
					}
		    	}catch(Exception e)
		    	{
		    		cbsLog("Ad callAPIForWaterfall exception");
		    	}
				
				// Runs after both the success and the failure paths, so an empty waterfall still
				// walks through every slot, each one logged as unfilled in startAdForWaterfall.
				startCountDown();
				cbsLog("Ad callAPIForWaterfall end");
			
			}
        
		});
    }
	
    
    /**
     * Adds a large centered spinner to the root; viewCountDown, added after it, draws over it and
     * covers the full screen when visible.
     */
    private void addProgressBar()
    {
    	cbsLog("Ad dProgressBar");
    	progressBar = new ProgressBar(getApplicationContext(), null, android.R.attr.progressBarStyleLarge);
    	RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
    	m_mainView.addView(progressBar,rlp);
    	cbsLog("Ad dProgressBar end");
    }
    
    /**
     * The countdown view starts hidden and is shown only while waiting between slots. The close
     * button is added only if m_bIsCloseButton is set at creation time.
     */
    private void addCountDownLabel()
    {
    	cbsLog("Ad dCountDownLable");
    	
    	// Full-screen black overlay that hides the spinner and ad area while waiting between
    	// slots; it starts hidden.
    	viewCountDown = new RelativeLayout(getApplicationContext());
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        viewCountDown.setBackgroundColor(Color.BLACK);
        viewCountDown.setVisibility(View.GONE);
        m_mainView.addView(viewCountDown,rlp);

        LinearLayout lyLinear = new LinearLayout(getApplicationContext());
        lyLinear.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams rlpProgress = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rlpProgress.addRule(RelativeLayout.CENTER_IN_PARENT);
        viewCountDown.addView(lyLinear,rlpProgress);
        
        //Progress Bar Special Handling
        RelativeLayout lyProgress = new RelativeLayout(lyLinear.getContext());
        // Fixed 340 by 340 pixel box, centered in the vertical column, holding the circular
        // countdown bar.
        LinearLayout.LayoutParams llpProgressCustom = new LinearLayout.LayoutParams(340,340);
        llpProgressCustom.gravity = Gravity.CENTER;
        progressBarCountDown = new CustomProgressBar(lyLinear.getContext());
        lyProgress.addView(progressBarCountDown);
        lyLinear.addView(lyProgress,llpProgressCustom);
        // Starts empty; the countdown ticks in startCountDown advance it toward 100.
        progressBarCountDown.setProgress(0);
        
        textViewCountDown = new TextView(getApplicationContext());
        textViewCountDown.setTextColor(Color.WHITE);
        textViewCountDown.setTextSize(20);
        textViewCountDown.setGravity(Gravity.CENTER);
        textViewCountDown.setText("Loading Commercial");
        lyLinear.addView(textViewCountDown);
        
        // The close row has no position rules, so it sits in the overlay's top-left corner and can
        // only be tapped while the countdown overlay is showing.
        if(m_bIsCloseButton)
        {
    		viewCloseCommercialBreak = new LinearLayout(getApplicationContext());
    		viewCloseCommercialBreak.setGravity(Gravity.CENTER);
    		viewCloseCommercialBreak.setOrientation(LinearLayout.HORIZONTAL);
    		viewCloseCommercialBreak.setPadding(5, 5, 5, 5);
    		LayoutParams llyCloseCommercialBreak = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    		viewCountDown.addView(viewCloseCommercialBreak,llyCloseCommercialBreak);

        	ImageView imgCloseCommercialBreak = new ImageView(viewCloseCommercialBreak.getContext());
    		// Decodes the embedded image data with Base64Images.decodeBase64 and shows the result
    		// as the close control.
    		imgCloseCommercialBreak.setImageBitmap(Base64Images.decodeBase64("iVBORw0KGgoAAAANSUhEUgAAAFEAAABRCAYAAACqj0o2AAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyhpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNS1jMDIxIDc5LjE1NTc3MiwgMjAxNC8wMS8xMy0xOTo0NDowMCAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENDIDIwMTQgKE1hY2ludG9zaCkiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6NkYyQ0RCRjk0QjNDMTFFNTk2M0Q5OTg4MDBBMDNFMUYiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6NkYyQ0RCRkE0QjNDMTFFNTk2M0Q5OTg4MDBBMDNFMUYiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo2RjJDREJGNzRCM0MxMUU1OTYzRDk5ODgwMEEwM0UxRiIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo2RjJDREJGODRCM0MxMUU1OTYzRDk5ODgwMEEwM0UxRiIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/Po2p71wAAAm/SURBVHja3F0JtE1VGN4OPYpQmfVIVPTM9B5NrDSIJjxW0axRpGhetValrNCc5kFUGmRYyZOKKMkzjxlShlQk6UleXob+r/ff1XX8e59zzz3Dvfdf61ues/e7e9//7P/f/7T3K7Nn7z4VMeUw2hJqEWryv9mEcnH99hN+IfxE2MpYSlhOWEUojuoLlImAic0InQinEE4j1PfhM7cRZhEW879fZyITaxAuJVxGaBfCeCsI4whvEdanOxPbE/oTLiEcEYGkHSB8THiJUJBuTOxAGEDooVKHZhKeI0xIdSbWITzBopsI/cD6bDNhHW8Uuxn/8AZzOKEioSHhRN54mvKmlAhhRd5FWJmKTBxIeJS/qBNtIkwjzCAsI3ybxLiNmJEdCZ0JjV3+3jDCPanCxOqswM9zoZ+mEEYRJvL/g6BzCFcTLnbxQpcQLk92VSbLxHMJHxCqGPr8TXiGlfuGEHUgXm5fwm1se5oI/d6Igon3sfiaaDjhWTaQo6IjCf0IDziszFcJN4TJxBGEOxx2wv5+Km8fqDZhJKG7oc94Qn4YTHyH0NvQjrf+okpdyme9XEnTPoc9qcCYaGLgGjZtlqjUJ5hiY9j9lKgwEc/KSlCEdQycSmiVJgwE/Uw4m/Capj2PMMlvJt5j0IGjCV2ijKIkQdcT7te0wUR60y9xhhH7habtdcJ1Kv0JjByiabuZzTPPTETQ4E/NioVOuUplDt1NeEzTBjfzO6/iXKDpMz3DGBhzA3VWBdzTMl6Y2I+jMXbawJ5KJlI/XiB2OpZtzITEuTKhyMvSzgDKIvzGno6dEJVf4XYljjG8qUxmIKjEEEwZ51acW/H2bqdFKe6J+EnfEN4TniPM1suNOH+qSsNJdkIQdLOHCSHCU1clFzP0Sk0IOwhbPP5+Eas2+57QwLQSm2kY+JRHBl6oSqPWK1mX5IbEvOocBMGLW8/BEC80SHh2HKGnaSWOE6IY6FCVsMvDF/nV9uwA+6TzAmQgMosLWHLiqanyFlVCrruW7Rmi8S2klYjd6BLNKtzlYfB6kjXAzn2LgBh4NGGhwMCYPvNCg4VnzeM/L56J16iDKw5iNNzj4Kv5LUo0m518v0W4kG06XWTGC40l7BSe36FjouSZbPM4+F+qNHG0V2hDLG8ui5gfVIVXYCNNexePOj1GUuqgV8yLseIM6JZCxyeS/HLQHe0N7YWacRMV4UUaEQYhkj01yTGeFp5B/V0Uz0TJLtzuw+CKlXwur0wpwPFVEqIdE+HjNe3dVGlmMVnaqFEHHeKZKK2G8T7qq/mEM3mn90u0nUQY5tUkH7/DWBMTyxLOEjpM81nxL+KXVaJpn6vch+SrO4hwV1Vag+O3F2On1oSaFotCLaHD8gBMEBjcp2pMpoq8a+e6YOBCgwhDTxUENHdp3rkWc9NOPwYYaFjIor1faCvLuifHQYSzDSI8OaB5F7MXZKczLM2bnxOwW7aYDe4Sw67dPgVE2E7rhGf1LY0obw3Bv4V4nKHZbGKifXLc5mMS4XwVYP2hzWSz03868RihYW1IgYJ5vOKk4iaLGYcax1mGFdjNZ0vCRJLvXa2cxk0KM2w1n3dtMLS8ra0C4UPD73YNaQXGSIr2V8bbrqNx2cKkZWxzlSTwO/khMxC0W5CaI8HELKHzHhU+YTNp5UIfF7FPPj6CORYLL7qcpdFHJSoaghrp49BnaACOgFvaJ22ElpLzqYdFNEmE4h926IMawiYRza8sI54OWJpVVz6CCcIOXMIejYkacr/cCOZYXlhg+8BEKXBaIeTJHcW+cwOX/bPY7Gke8jyPUIfmpXbhgVQKfFLIK3CpwZB+UJUm06UXjRXZNsS5VhWe7bQ0E2wSIgNNvjDKVR5iEZd87TK8gvNCmu8JwrMdOiZWD1GEsw124Gf8M4IhKAH+U6PsIdrNQpizlGDbaik5fZkXAgNNItxVsAPnKn2qoTx/XsuA5y3Nd6PFkRE7IedSL0ARnufgCxcYfNdcTdACov0loU1A88Zm1lF4PgdMRIXCH0JjToAi3Mggwk4hffjapys5QIrkEcJ4TQOYOyJK1aQgCpiIE09STd7ZKSDCOjKlErJ4nFY+z1/6PJyY2BSzeaSq/54pIsLKQbSlzcZi0fbTIO8lPPtcxRmOUmo024X34IZqqOCycvM5+iNFnSpxUKONT9+hs6QP45mILymFvm/3QYRNdqAfIf3FDtZEoQ+i3U94hsqOicrmwrwtdOyehAuYxXbesT6KsEm08wx2JArXj07i828UnkF6iu1MfF4dGhZD+60eB25sECW/E+uKda4ui1hVeS/Wx9E1KQ81Ip5JMfqN35idHlDeQmPbNc+7q+CycksMor3B42dKpwa+j3dS7BGJIRoFPcjD4Ahs3BLvqKvS+seJKlhawIyMZ9qzbBYlSucrua5x2EFWvlCzvUhQxP+wTvFS7JnD4oA8yjYVHsEVPIclbK7Hz9gkbIrb7Ua3dHrgTuEZxHlcEkp/esgMBO1hteGVgcM1VsUhkXfdYaCZSj5NhTqXySrzCaFAKW2MI7513TIRHaXKUuzelT2KdTrRRk0ABrv/V5J7pNsUhmoiJZ9kOAPf1DBwgsRA00qM0SrN7oQa5r4ZyEB4aE8Kz3ez6ycWNTgd1dVFcq5V+hPr6Ur5GgYq9pu1VSFOTIRYX6lpG5JBjOxjsD4e0YmxW3GO0ctKf/HOvUp/Yj0dCCGu9zVtOOfodH1XQle6jFf6i3lesHkn6ULwxHTHTFBu3UK5uNMs0XtxUHipu3ingEV/e5ow8BVVehuJzsTJUS6r46wEB0ZuQ3dfaxfezTulOPPgV68wMBDBhdYqgfJCy8MkTlf62zCRBkDIfLQ69JxwKtDj7AbqknAI8CJ893siH2p5nEwPZb4qD2KNSPlNynCLR4jUnd24wYY+U3gFFiX64VYSE+vLTFKGVYnrDtZw3ygqzRB6K+RN0VQaAzPmAq+D+HGTJ8Jm7yrnIihUn+HCtjEqmINGMUJK9gpGQ4e+2AR7symjomQiqCxb+25TCbNZr85jJV+UxNhY4c1Yl13IG5wbFYIXOtAPa8Lv243zmJmJpFpRfYEc8XpmKA6bI5BazD4rsmo45YCEGc63IIOI9CtqExvwWLUTGG81+8i+BVKCumcbB9AHqORTlajO2M+6OytJHQ7bbyTv0L5S0De+4+Zg3GrXIcKdGTmXUWxc7w1igLD+9gD+WAMuaENkPDuE8f5gkwVm2IygBwv7r2BAHJG0b8e6rL2PduQyjrZgs/pIyZVuGcFEO9Vj76ED/1yL7UtsIFXVwbejYKJIu+7iHXWL+v9aATBwbVRf4l8BBgAhqlKmqC0lpQAAAABJRU5ErkJggg=="));
    		viewCloseCommercialBreak.addView(imgCloseCommercialBreak);

    		// The whole padded row takes the click, not just the image.
    		viewCloseCommercialBreak.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) { _finishPrompt(); }
			});
        }
        
        cbsLog("Ad dCountDownLable end");
    }
    
    
    /**
     * Starts a new slot after the countdown: runs the waterfall while slots remain, else ends the
     * break. It does not reset the index itself and relies on it having been set to 0 before the
     * countdown began.
     */
    private void startNextAdForPod()
    {
    	cbsLog("Ad startNextAdForPod");
    	if(m_callbackVideo!=null)
        {
    		cbsLog("Ad onCommercialBreakAdStart");
        }
    	
        // With m_nMaxAds at 5, slots start for totals 0 through 4; at 5 the break ends here.
        if(m_nTotalAdCount < m_nMaxAds)
        {
        	cbsLog("Ad startNextAdForPod start ad");
        	startAdForWaterfall(true,true);
        }else
        {
        	cbsLog("Ad startNextAdForPod stop");
        	forceStopEverything();
        }
        
        cbsLog("Ad startNextAdForPod end");
    }
    
    /**
     * Called after a network reports failure. If every entry has now been tried, the slot is
     * counted as used and the waterfall restarts from entry 0 with no countdown; otherwise the
     * next entry is tried. Example with three entries and m_nMaxAds 5: entries 0, 1 and 2 fail,
     * the index is 3, so the total goes from 0 to 1 and entry 0 is tried again for the second
     * slot.
     */
    private void startNextAd()
    {
    	if(m_nTotalAdCount < m_nMaxAds && m_nCurrentAdIndexWaterfall==m_arrWaterfall.size())
    	{
    		m_nTotalAdCount++;
    		m_nCurrentAdIndexWaterfall=0;
    	}
    	
        // The total may have just reached the limit above, in which case the break ends instead of
        // starting another entry.
        if(m_nTotalAdCount < m_nMaxAds)
        {
        	startAdForWaterfall(true,true);
        }else
        {
        	forceStopEverything();
        }
    }
    
    /**
     * Sends the waterfall entry at m_nCurrentAdIndexWaterfall to its network wrapper, or, when the
     * index is past the last entry, records an unfilled slot. notCheckActive true skips the
     * isActive check; when the check runs and fails, nothing starts and adPending is set for
     * onResume. moveToNext decides whether the index moves past the entry being played, which is
     * what lets a failure callback go on to the following entry.
     */
    private void startAdForWaterfall(boolean notCheckActive,boolean moveToNext)
    {
    	if (notCheckActive || isActive) {
    		cbsLog("Ad startAdForWaterfall");
    		// Network callbacks may arrive off the main thread; the work is posted to the main
    		// thread, with the active check skipped on the posted call, because it adds views and
    		// starts playback.
    		if( Looper.getMainLooper().getThread() != Thread.currentThread() )
            {
            	runOnUiThread(new Runnable()
                {
                     @Override
                      public void run()
                     {
                    	 // The posted call passes moveToNext on, so the entry after a failed
                    	 // network plays and the index still moves past it.
                    	 startAdForWaterfall(true,moveToNext);
                     }
                });
                
            	return;
            	
            }
    		
    		cbsLog("Ad m_nCurrentAdIndexWaterfall->"+m_nCurrentAdIndexWaterfall);
    		if(m_nCurrentAdIndexWaterfall < m_arrWaterfall.size())
    		{
    			// Index 0 marks the first try in a slot, so the inventory event and
    			// onCommercialBreakAdStart fire once per slot rather than once per network tried.
    			if(m_nCurrentAdIndexWaterfall==0)
    			{
    				//Track Inventory
    				CommercialBreakSDKUtils.trackEvent("inventory", null);
    				
    				//Commercial Break
    				if(m_callbackVideo!=null)
    					m_callbackVideo.onCommercialBreakAdStart();
    			}
    			
    			cbsLog("Ad startAdForWaterfall-1");
    			HashMap<String, String> prodHashMap = m_arrWaterfall.get(m_nCurrentAdIndexWaterfall);
    			final String name = prodHashMap.get("name");
    			String identifier = prodHashMap.get("identifier");
    			String url = prodHashMap.get("url");
    			// Boolean.valueOf gives true only for "true" in any case, and the empty default
    			// gives false. The Integer.valueOf below reads a value that callAPIForWaterfall
    			// stored as a formatted int.
    			boolean bCached = Boolean.valueOf(prodHashMap.get("cache"));
    			int ad_duration_min = Integer.valueOf(prodHashMap.get("ad_duration_min"));
    			
    			cbsLog("Ad startAdForWaterfall "+identifier);
    			cbsLog("Ad startAdForWaterfall "+url);
    			cbsLog("Ad startAdForWaterfall "+name);
    			
    			// Advanced before the network starts, so by the time a failure callback reaches
    			// startNextAd the index already points at the following entry, or at size() after
    			// the last one.
    			if(moveToNext)
    				m_nCurrentAdIndexWaterfall++;

    			// Names are matched ignoring case; any name not handled below falls through to the
    			// in-house branch.
    			if(name.equalsIgnoreCase("aerserv"))
    			{
    				//Check AdBloceker
    				try
    				{
    					// Before a network that opens its own activity, checks that the activity
    					// still resolves on the device; if it does not, m_bIsAdblockerEnabled is
    					// set. Errors in the check are swallowed so they do not stop playback.
    					checkForActivityBlocked(ASVastInterstitialActivity.class);
    					checkForActivityBlocked(ASWebviewInterstitialActivity.class);
    				}
    				catch(Exception e)
    				{
    				}
    				
    				// A cached entry goes through showAd and any other through startAd; both
    				// branches share the same callback handling.
    				if(bCached)
    				{
    					PerkAerservAd.showAd(m_mainView, identifier, url,ad_duration_min, new AdSDKCallback()
    					{
							@Override
							public void onAdFinished(boolean success)
							{
								cbsLog("Ad startAdForWaterfall aerserv return");
								// Success records a fill event naming the network and closes the
								// slot; failure first moves to the next entry, then passes this
								// network's domain to checkForAdBlock.
								if(success)
								{
									//Track Fill
	    							Map<String, Object> parameters = new HashMap<>();
	    							parameters.put("network", "aerserv");
	    							parameters.put("filled", true);
	    							CommercialBreakSDKUtils.trackEvent("fill", parameters);
									
									onAdFinishedSuccess();
								}else
								{
									startNextAd();
									checkForAdBlock(CommercialBreakSDKActivity.this, "aerserv.com");
								}
							}

    					});
    				}else
    				{
    					PerkAerservAd.startAd(m_mainView, identifier, url,ad_duration_min, new AdSDKCallback()
    					{
							@Override
							public void onAdFinished(boolean success)
							{
								cbsLog("Ad startAdForWaterfall aerserv return");
								if(success)
								{
									//Track Fill
	    							Map<String, Object> parameters = new HashMap<>();
	    							parameters.put("network", "aerserv");
	    							parameters.put("filled", true);
	    							CommercialBreakSDKUtils.trackEvent("fill", parameters);
									
									onAdFinishedSuccess();
								}else
								{
									startNextAd();
									checkForAdBlock(CommercialBreakSDKActivity.this, "aerserv.com");
								}
							}

    					});
    				}
    			}else if(name.equalsIgnoreCase("ima"))
    			{
    				// This network gets no activity check; its failure domain is doubleclick.net.
    				if(bCached)
    				{
    					PerkIMAAd.showAd(m_mainView, identifier, url,ad_duration_min, new AdSDKCallback()
    					{
							@Override
							public void onAdFinished(boolean success)
							{
								cbsLog("Ad startAdForWaterfall ima return");
								if(success)
								{
									//Track Fill
	    							Map<String, Object> parameters = new HashMap<>();
	    							parameters.put("network", "ima");
	    							parameters.put("filled", true);
	    							CommercialBreakSDKUtils.trackEvent("fill", parameters);
									
									onAdFinishedSuccess();
								}else
								{
									startNextAd();
									checkForAdBlock(CommercialBreakSDKActivity.this, "doubleclick.net");
								}
							}

    					});
    				}else
    				{
    					PerkIMAAd.startAd(m_mainView, identifier, url,ad_duration_min, new AdSDKCallback()
    					{
							@Override
							public void onAdFinished(boolean success)
							{
								cbsLog("Ad startAdForWaterfall ima return");
								if(success)
								{
									//Track Fill
	    							Map<String, Object> parameters = new HashMap<>();
	    							parameters.put("network", "ima");
	    							parameters.put("filled", true);
	    							CommercialBreakSDKUtils.trackEvent("fill", parameters);
									
									onAdFinishedSuccess();
								}else
								{
									startNextAd();
									checkForAdBlock(CommercialBreakSDKActivity.this, "doubleclick.net");
								}
							}

    					});
    				}
    			}else if(name.equalsIgnoreCase("tremor"))
    			{
    				//Check AdBloceker
    				try
    				{
    					// Only the tremor player activity is checked for this network.
    					checkForActivityBlocked(Playvideo.class);
    				}
    				catch(Exception e)
    				{
    					
    				}
    				
    				if(bCached)
    				{
    					PerkTremorAd.showAd(m_mainView, identifier, url,ad_duration_min, new AdSDKCallback()
    					{
							@Override
							public void onAdFinished(boolean success)
							{
								cbsLog("Ad startAdForWaterfall tremor return");
								if(success)
								{
									//Track Fill
	    							Map<String, Object> parameters = new HashMap<>();
	    							parameters.put("network", "tremor");
	    							parameters.put("filled", true);
	    							CommercialBreakSDKUtils.trackEvent("fill", parameters);
									
									onAdFinishedSuccess();
								}else
								{
									startNextAd();
									checkForAdBlock(CommercialBreakSDKActivity.this, "scanscout.com");
								}
							}

    					});
    				}else
    				{
    					PerkTremorAd.startAd(m_mainView, identifier, url,ad_duration_min, new AdSDKCallback()
    					{
							@Override
							public void onAdFinished(boolean success)
							{
								cbsLog("Ad startAdForWaterfall tremor return");
								if(success)
								{
									//Track Fill
	    							Map<String, Object> parameters = new HashMap<>();
	    							parameters.put("network", "tremor");
	    							parameters.put("filled", true);
	    							CommercialBreakSDKUtils.trackEvent("fill", parameters);
									
									onAdFinishedSuccess();
								}else
								{
									startNextAd();
									checkForAdBlock(CommercialBreakSDKActivity.this, "scanscout.com");
								}
							}

    					});
    				}
    			}else if(name.equalsIgnoreCase("rhythm"))
    			{
    				//Check AdBloceker
    				try
    				{
    					checkForActivityBlocked(RhythmOneAdActivity.class);
    				}
    				catch(Exception e)
    				{
    					
    				}
    				
    				if(bCached)
    				{
    					// The cached path here is given no container view, unlike the uncached
    					// path below.
    					PerkRhythmAd.showAd(identifier, url,ad_duration_min, new AdSDKCallback()
    					{
							@Override
							public void onAdFinished(boolean success)
							{	
								cbsLog("Ad startAdForWaterfall rhythm return");
								if(success)
								{
									//Track Fill
	    							Map<String, Object> parameters = new HashMap<>();
	    							parameters.put("network", "rhythm");
	    							parameters.put("filled", true);
	    							CommercialBreakSDKUtils.trackEvent("fill", parameters);
									
									onAdFinishedSuccess();
								}else
								{
									startNextAd();
									checkForAdBlock(CommercialBreakSDKActivity.this, "rhythm.com");
								}
							}

    					});
    				}else
    				{
    					PerkRhythmAd.startAd(m_mainView, identifier, url,ad_duration_min, new AdSDKCallback()
    					{	
							@Override
							public void onAdFinished(boolean success)
							{
								cbsLog("Ad startAdForWaterfall rhythm return");
								if(success)
								{
									//Track Fill
	    							Map<String, Object> parameters = new HashMap<>();
	    							parameters.put("network", "rhythm");
	    							parameters.put("filled", true);
	    							CommercialBreakSDKUtils.trackEvent("fill", parameters);
									
									onAdFinishedSuccess();
								}else
								{
									startNextAd();
									checkForAdBlock(CommercialBreakSDKActivity.this, "rhythm.com");
								}
							}

    					});
    				}
    			}else if(name.equalsIgnoreCase("adcolony"))
    			{
    				//Check AdBloceker
    				try
    				{
    					checkForActivityBlocked(AdColonyFullscreen.class);
    				}
    				catch(Exception e)
    				{
    					
    				}
    				
    				if(bCached)
    				{
    					// The cached path goes through the shared manager instance, while the
    					// uncached path below calls a static startAd.
    					PerkAdColonyAd.sharedManager().showAd(identifier, url,ad_duration_min, new AdSDKCallback()
    					{
							@Override
							public void onAdFinished(boolean success)
							{
								cbsLog("Ad startAdForWaterfall adcolony return");
								if(success)
								{
									//Track Fill
	    							Map<String, Object> parameters = new HashMap<>();
	    							parameters.put("network", "adcolony");
	    							parameters.put("filled", true);
	    							CommercialBreakSDKUtils.trackEvent("fill", parameters);
									
									onAdFinishedSuccess();
								}else
								{
									startNextAd();
									checkForAdBlock(CommercialBreakSDKActivity.this, "adcolony.com");
								}
							}

    					});
    				}else
    				{
    					PerkAdColonyAd.startAd(identifier, url,ad_duration_min, new AdSDKCallback() {
							
							@Override
							public void onAdFinished(boolean success)
							{
								cbsLog("Ad startAdForWaterfall adcolony return");
								if(success)
								{
									//Track Fill
	    							Map<String, Object> parameters = new HashMap<>();
	    							parameters.put("network", "adcolony");
	    							parameters.put("filled", true);
	    							CommercialBreakSDKUtils.trackEvent("fill", parameters);
									
									onAdFinishedSuccess();
								}else
								{
									startNextAd();
									checkForAdBlock(CommercialBreakSDKActivity.this, "adcolony.com");
								}
								
							}
						});
    				}
    			}else if(name.equalsIgnoreCase("fan"))
    			{
    				//Check AdBloceker
    				try
    				{
    					checkForActivityBlocked(InterstitialAdActivity.class);
    				}
    				catch(Exception e)
    				{
    					
    				}
    				
    				if(bCached)
    				{
    					// Cached entries use showCachedAd and get no container view; uncached
    					// entries below are given m_mainView.
    					PerkFANAd.showCachedAd(identifier, url,ad_duration_min, new AdSDKCallback()
    					{
							@Override
							public void onAdFinished(boolean success)
							{
								cbsLog("Ad startAdForWaterfall fan return");
								if(success)
								{
									//Track Fill
	    							Map<String, Object> parameters = new HashMap<>();
	    							parameters.put("network", "fan");
	    							parameters.put("filled", true);
	    							CommercialBreakSDKUtils.trackEvent("fill", parameters);
									
									onAdFinishedSuccess();
								}else
								{
									startNextAd();
									checkForAdBlock(CommercialBreakSDKActivity.this, "facebook.com");
								}
							}

    					});
    				}else
    				{
    					PerkFANAd.startAd(m_mainView, identifier, url,ad_duration_min, new AdSDKCallback()
    					{
							@Override
							public void onAdFinished(boolean success)
							{
								cbsLog("Ad startAdForWaterfall fan return");
								if(success)
								{
									//Track Fill
	    							Map<String, Object> parameters = new HashMap<>();
	    							parameters.put("network", "fan");
	    							parameters.put("filled", true);
	    							CommercialBreakSDKUtils.trackEvent("fill", parameters);
									
									onAdFinishedSuccess();
								}else
								{
									startNextAd();
									checkForAdBlock(CommercialBreakSDKActivity.this, "facebook.com");
								}
							}

    					});
    				}
    			}else if(name.equalsIgnoreCase("yume"))
    			{
    				// Has no cached variant: the cache value is ignored and every entry loads
    				// through startAd. onPause and onResume pause and resume its playback.
    				PerkYumeAd.startAd(m_mainView, identifier, url,ad_duration_min, new AdSDKCallback() {
						
						@Override
						public void onAdFinished(boolean success)
						{
							cbsLog("Ad startAdForWaterfall yume return");
							if(success)
							{
								//Track Fill
    							Map<String, Object> parameters = new HashMap<>();
    							parameters.put("network", "yume");
    							parameters.put("filled", true);
    							CommercialBreakSDKUtils.trackEvent("fill", parameters);
								
								onAdFinishedSuccess();
							}else
							{
								startNextAd();
								checkForAdBlock(CommercialBreakSDKActivity.this, "yumenetworks.com");
							}
						}
					});
    			}else if(name.equalsIgnoreCase("liverail"))
				{
					// No activity check runs for this network before either path.
					if (bCached) {
						PerkLiverailAd.showAd(m_mainView, identifier, url, ad_duration_min, new AdSDKCallback() {							
							@Override
							public void onAdFinished(boolean success) {
								cbsLog("Ad startAdForWaterfall liverail return");
								if(success)
								{
									//Track Fill
	    							Map<String, Object> parameters = new HashMap<>();
	    							parameters.put("network", "liverail");
	    							parameters.put("filled", true);
	    							CommercialBreakSDKUtils.trackEvent("fill", parameters);
									
									onAdFinishedSuccess();
								}else
								{
									startNextAd();
									checkForAdBlock(CommercialBreakSDKActivity.this, "liverail.com");
								}
							}
						});
					} else {
						PerkLiverailAd.startAd(m_mainView, identifier, url, ad_duration_min, new AdSDKCallback() {							
							@Override
							public void onAdFinished(boolean success) {
								cbsLog("Ad startAdForWaterfall liverail return");
								if(success)
								{
									//Track Fill
	    							Map<String, Object> parameters = new HashMap<>();
	    							parameters.put("network", "liverail");
	    							parameters.put("filled", true);
	    							CommercialBreakSDKUtils.trackEvent("fill", parameters);
									
									onAdFinishedSuccess();
								}else
								{
									startNextAd();
									checkForAdBlock(CommercialBreakSDKActivity.this, "liverail.com");
								}
							}
						});
					}
				}else if(name.equalsIgnoreCase("spotx"))
				{
					// No activity check runs for this network before either path.
					if (bCached) {
						PerkSpotXAd.showAd(m_mainView, identifier, url, ad_duration_min, new AdSDKCallback() {							
							@Override
							public void onAdFinished(boolean success) {
								cbsLog("Ad startAdForWaterfall SpotX return");
								if(success)
								{
									//Track Fill
	    							Map<String, Object> parameters = new HashMap<>();
	    							parameters.put("network", "spotx");
	    							parameters.put("filled", true);
	    							CommercialBreakSDKUtils.trackEvent("fill", parameters);
									
									onAdFinishedSuccess();
								}else
								{
									startNextAd();
									checkForAdBlock(CommercialBreakSDKActivity.this, "spotxchange.com");
								}
							}
						});
					} else {
						PerkSpotXAd.startAd(m_mainView, identifier, url, ad_duration_min, new AdSDKCallback() {							
							@Override
							public void onAdFinished(boolean success) {
								cbsLog("Ad startAdForWaterfall spotx return");
								if(success)
								{
									//Track Fill
	    							Map<String, Object> parameters = new HashMap<>();
	    							parameters.put("network", "spotx");
	    							parameters.put("filled", true);
	    							CommercialBreakSDKUtils.trackEvent("fill", parameters);
									
									onAdFinishedSuccess();
								}else
								{
									startNextAd();
									checkForAdBlock(CommercialBreakSDKActivity.this, "spotxchange.com");
								}
							}
						});
					}
				}else
    			{
					cbsLog("Ad inhouse start");
    				// Takes only the container and minimum duration; identifier, url and cache are
    				// not passed, and a failure skips the ad-block domain check.
    				PerkInHouse.startAd(m_mainView, ad_duration_min, new AdSDKCallback() {							
						@Override
						public void onAdFinished(boolean success) {
							cbsLog("Ad startAdForWaterfall inhouse return");
							if(success)
							{
								//Track Fill
    							Map<String, Object> parameters = new HashMap<>();
    							parameters.put("network", "inhouse");
    							parameters.put("filled", true);
    							CommercialBreakSDKUtils.trackEvent("fill", parameters);
								
								onAdFinishedSuccess();
							}else
							{
								startNextAd();
							}
						}
					});
    			}
    		}
    		else
    		{
    			//Track Fill
    			Map<String, Object> parameters = new HashMap<>();
    			// Reached when the index is at or past the list end on entry, which includes every
    			// slot of an empty waterfall. It logs an unfilled slot, uses it up, and waits
    			// through a fresh countdown before the next one; with no entries and m_nMaxAds 5
    			// it runs five countdown cycles and then ends with zero successes.
    			parameters.put("filled", false);
    			CommercialBreakSDKUtils.trackEvent("fill", parameters);
    			
    			cbsLog("Ad startAdForWaterfall allsdk failed");
    			m_nTotalAdCount++;
    			if(m_nTotalAdCount < m_nMaxAds)
    			{
    				m_nCurrentAdIndexWaterfall = 0;
    				startCountDown();
    			}else
    			{
    				forceStopEverything();
    			}
    		}
    	} else {
    		// The index is left untouched here, so the retry from onResume starts from the same
    		// entry.
    		adPending = true;
    	}
    }
    
    /**
     * Closes a filled slot: counts it as both used and filled, tells the host, and then either
     * starts the countdown for the next slot with the index back at 0 or ends the break. It
     * reposts itself to the main thread first, so the counters and view updates change only there.
     */
    private void onAdFinishedSuccess()
    {
    	cbsLog("Ad onAdFinishedSuccess");
    	if( Looper.getMainLooper().getThread() != Thread.currentThread() )
        {
        	runOnUiThread(new Runnable()
            {
                 @Override
                  public void run()
                 {
                	 onAdFinishedSuccess();
                 }
            });
            
        	return;
        	
        }
    	
    	m_nSuccessAdCount++;
    	m_nTotalAdCount++;
    	cbsLog("Ad m_nTotalAdCount->"+m_nTotalAdCount);
    	
    	if(m_callbackVideo!=null)
        {
    		cbsLog("Ad onCommercialBreakAdComplete");
        	m_callbackVideo.onCommercialBreakAdComplete();
        }
    	
    	if(m_nTotalAdCount < m_nMaxAds)
        {
	    	m_nCurrentAdIndexWaterfall = 0;
	    	
	    	// Already on the main thread at this point, so runOnUiThread runs startCountDown at
	    	// once rather than queueing it.
	    	runOnUiThread(new Runnable()
	        {
	             @Override
	              public void run()
	             {
	                 // Stuff that updates the UI
	            	 startCountDown();
	             }
	            
	        });
        }else
        {
        	forceStopEverything();
        }
    }
    
	/**
	 * Shows the 4-second wait screen between slots and starts the next slot when it ends. When
	 * m_nMaxAds is 1 or less, or the screen is disabled, the next slot starts at once with no
	 * wait.
	 */
	private void startCountDown()
	{
		cbsLog("Ad startCountDown");
		if(m_nMaxAds>1 && !m_bIsDisabledShowCountdownScreen)
		{
			viewCountDown.setVisibility(View.VISIBLE);
			
			// Shows the upcoming slot number counting from one: with two slots used out of five it
			// reads Loading Commercial, then 3 of 5.
			textViewCountDown.setText("Loading Commercial"+"\n"+(m_nTotalAdCount+1)+" of "+m_nMaxAds);

			// Four-second wait ticking every 30 ms; a new timer is made on each call and stored so
			// _finishPrompt can cancel it.
			m_countDownTimer = new CountDownTimer(4000, 30) {
				
				public void onTick(long millisUntilFinished) {
					// Elapsed share of 4000 ms as 0 to 100; with 1000 ms left, 100*3000/4000 gives
					// 75. The arithmetic is done in long before the cast.
					int nCount=(int)(100*(4000-millisUntilFinished)/4000);
					
					progressBarCountDown.setProgress(nCount);
				}

				public void onFinish()
				{
					// Hides the overlay so the ad area is visible before the slot starts.
					viewCountDown.setVisibility(View.GONE);
					
					startNextAdForPod();
				}
			}.start();
		}else
		{
			startNextAdForPod();
		}
	}
	
	/**
	 * Pauses the break by cancelling the running countdown and asks whether to continue. The
	 * dialog cannot be cancelled by back or an outside tap; the positive button starts a fresh
	 * full countdown for the same slot, and the negative one ends the break with the counts so
	 * far.
	 */
	private void _finishPrompt()
	{
		cbsLog("Ad _finishPrompt");
		
		// Cancelling stops the stored timer's onFinish from starting the next slot while the
		// dialog is open.
		m_countDownTimer.cancel();
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		
		TextView msg = new TextView(this);
		msg.setText("Watch these commercials to earn your reward.  Do you want to continue?");
		msg.setPadding(10, 50, 10, 50);
		msg.setGravity(Gravity.CENTER);
		msg.setTextSize(17);

		alertDialogBuilder.setView(msg).setCancelable(
						false).setPositiveButton("Yes",new DialogInterface.OnClickListener() 
						{
						public void onClick(DialogInterface dialog, int id) 
						{
							// Starts a new 4-second timer from zero rather than resuming the
							// cancelled one; the index and counters stay as they were.
							startCountDown();
							dialog.dismiss();
						}
					}).setNegativeButton("I don't want my reward",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						// Ends the break after closing the dialog; the host receives the success
						// count reached so far.
						forceStopEverything();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
		
	}
	
	/**
	 * Ends the break on the main thread: reports ad blocking when no slot was filled and a check
	 * set the flag, then reports m_nMaxAds and the success count to the host and finishes the
	 * activity.
	 */
	private void forceStopEverything()
	{
		runOnUiThread(new Runnable()
        {
             @Override
              public void run()
             {
                 // Stuff that updates the UI
            		cbsLog("Ad forceStopAverything");
        	    	
        	    	//AdBlock Check
        	    	if(m_nSuccessAdCount<1 && m_bIsAdblockerEnabled && m_callbackAdBlock!=null)
        	    	{
        	    		cbsLog("Ad onCommercialBreakSDKAdBlockDetect");
        	    		m_callbackAdBlock.onCommercialBreakSDKAdBlockDetected();
        	    	}

        	    	//Finish Complete
        	    	if(m_callbackVideo!=null)
                    {
        	    		// The first value passed is the planned slot count, m_nMaxAds, not the
        	    		// number of slots used.
        	    		cbsLog("Ad onCommercialBreakComplete m_nMaxAds->"+m_nMaxAds+" m_nSuccessAdCount->"+m_nSuccessAdCount);
                    	m_callbackVideo.onCommercialBreakComplete(m_nMaxAds,m_nSuccessAdCount);
                    	
                    }
                    
                    CommercialBreakSDKActivity.this.finish();
        	        
        	        // Cleared after reporting, so later calls in this break skip every
        	        // m_callbackVideo notification.
        	        m_callbackVideo=null;
             }
            
        });
		
		
	}
	
	/**
	 * Retries a dispatch held back by the active check, with the check on again and the index left
	 * in place, so the same entry is tried. It also forwards the resume to the in-house ad and
	 * resumes a yume ad that was playing.
	 */
	@Override
	protected void onResume() {
		cbsLog("Ad onResume");
		super.onResume();
		if (adPending) {
			startAdForWaterfall(false,false);
			adPending = false;
		}
		
        PerkInHouse.onResume();
        
        if(PerkYumeAd.isAdPlaying())
    		PerkYumeAd.resumeAd();
	}

	/**
	 * Only the yume ad is paused here, and only while PerkYumeAd reports it as playing.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		if(PerkYumeAd.isAdPlaying())
    		PerkYumeAd.pauseAd();
	}

    
	//CheckForAdblocker
	private void checkForActivityBlocked(Class cls) {
		try
		{
			// Builds an explicit intent for the given activity class; if nothing resolves for it,
			// the class counts as blocked and m_bIsAdblockerEnabled is set. The flag is set only
			// here and cleared only in onCreate, so one blocked network marks the whole break.
			Intent intent = new Intent(this, cls);
			if (!isCallable(intent))
				m_bIsAdblockerEnabled=true;
		}catch(Exception e){}
	}	
	
	/**
	 * Returns whether at least one activity matches the intent with MATCH_DEFAULT_ONLY. A failing
	 * lookup returns true, so an error counts as not blocked.
	 */
	private boolean isCallable(Intent intent) {
		try
		{
			List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent,
			        PackageManager.MATCH_DEFAULT_ONLY);
			return list.size() > 0;
		}catch(Exception e){}
		
		return true;
	}
}
