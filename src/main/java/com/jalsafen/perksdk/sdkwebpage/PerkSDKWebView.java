/*
 * Shows one portal page and turns its perksdk: links into SDK actions. onCreate picks the address
 * (the page extra mapped to a Constants URL plus the advertising id, or the url extra with its
 * header bundle). The WebViewClient passes each link to onPortalLink before the WebView loads it;
 * handled links are consumed, and most of them finish the activity. On destroy, page chooses which
 * close notification goes to PerkManager.
 */
package com.jalsafen.perksdk.sdkwebpage;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalsafen.perksdk.PerkManager;
import com.jalsafen.perksdk.TapSense;
import com.jalsafen.perksdk.sdkapi.Constants;
import com.jalsafen.perksdk.sdkapi.v1.common.Provider;
import com.jalsafen.perksdk.sdkevents.ClaimEvent;
import com.jalsafen.perksdk.sdkevents.PerkSDKEventManager;
import com.jalsafen.perksdk.sdkevents.TrackEvent;
import com.jalsafen.perksdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * The rewards portal: the page of the "page" extra (login, unclaimed, survey, or the main portal)
 * in a WebView, or the page of the "url" extra (with the headers of the
 * "com.android.browser.headers" bundle). The pages ask the SDK for things through links it
 * intercepts: perksdk:watch, perksdk:claim?event_id=…, perksdk:loggedin (the login cookies are
 * set), perksdk:surveydone, perksdk:offerdone (a TapSense offer ended) and perksdk:close.
 */
public class PerkSDKWebView extends Activity {
    public static ArrayList<Provider> survey_waterfall = new ArrayList<Provider>();
    public static String eventId = "";
    public static TrackEvent mTrackEvent;

    private String page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // String.valueOf turns a missing extra into the text "null", so page is never null:
        // pageUrl falls to the main portal, and onDestroy calls equals without a null check.
        page = String.valueOf(getIntent().getStringExtra("page"));
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return onPortalLink(url);
            }
        });
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        if (url == null) {
            // Example: page "survey" loads Constants.perk_sdk_survey followed by ?advertising_id=
            // and the stored id.
            webView.loadUrl(pageUrl() + "?advertising_id=" + Utils.m_strAdvertisingId);
        } else {
            Bundle headers = getIntent().getBundleExtra("com.android.browser.headers");
            Map<String, String> extraHeaders = new HashMap<String, String>();
            // An absent bundle is replaced by an empty set, so the url then loads with no extra
            // headers.
            for (String name : headers == null ? new HashSet<String>() : headers.keySet()) {
                extraHeaders.put(name, headers.getString(name));
            }
            webView.loadUrl(url, extraHeaders);
        }
    }

    private String pageUrl() {
        switch (page) {
            case "login":
                return Constants.perk_sdk_login;
            case "unclaimed":
                return Constants.perk_sdk_unclaimed;
            case "survey":
                return Constants.perk_sdk_survey;
            default:
                return Constants.perk_sdk_start;
        }
    }

    /**
     * Prefixes are tested in order; true keeps the WebView from loading the link, and false lets
     * any other URL load as usual.
     */
    private boolean onPortalLink(String url) {
        if (url.startsWith("perksdk:watch")) {
            Utils.loadAdFromMainPortal(this);
        } else if (url.startsWith("perksdk:claim?event_id=")) {
            // The id is everything after the first '=', so perksdk:claim?event_id=42 claims "42";
            // the prefix test guarantees an '=' is present.
            final ClaimEvent event = PerkSDKEventManager.getClaimEvent(this, url.substring(url.indexOf('=') + 1));
            // The claim answer picks the path: with ad support the ad is loaded from the answer's
            // waterfall, otherwise the event is ended without an ad.
            event.setSuccessAction(new Runnable() {
                @Override
                public void run() {
                    if (event.isAdSupported()) {
                        Utils.loadAdFromUnClaim(PerkSDKWebView.this, event, event.getWaterfall());
                    } else {
                        event.end();
                    }
                }
            }).claim();
        } else if (url.startsWith("perksdk:loggedin")) {
            Utils.setStringPref("access_token", Utils.getCookie(Constants.perk_sdk_start, "token"));
            Utils.setStringPref("user_id", Utils.getCookie(Constants.perk_sdk_start, "id"));
            PerkManager.getUserInformation(this, false);
            finish();
        } else if (url.startsWith("perksdk:surveydone")) {
            // Null when no track event was stored; the survey is then not reported, but the page
            // still closes.
            if (mTrackEvent != null) {
                mTrackEvent.adWatched();
            }
            finish();
        } else if (url.startsWith("perksdk:offerdone")) {
            TapSense.onAdComplete();
            finish();
        } else if (url.startsWith("perksdk:close")) {
            finish();
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (page.equals("login")) {
            PerkManager.sendNotification(PerkManager.PERK_MANAGER_SDK_LOGIN_PORTAL_CLOSE);
        } else if (page.equals("unclaimed")) {
            PerkManager.sendNotification(PerkManager.PERK_MANAGER_SDK_UNCLAIMED_PORTAL_CLOSE);
        } else {
            PerkManager.sendNotification(PerkManager.PERK_MANAGER_SDK_PORTAL_CLOSE);
        }
    }
}
