/*
 * Drives the PerkSDKWebView pages on top of PerkHarness. Each test clicks the "perksdk:" link a
 * page would send, then checks what PerkManager records. Every test starts a session before it
 * opens a page, naming the page by its "page" extra. The login link reads the user from cookies
 * set on Constants.perk_sdk_start. The watch and claim links must start AdActivity and credit
 * points once the started break has played.
 */
package com.jalsafen.perksdk.sdkwebpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;

import com.jalsafen.perksdk.PerkHarness;
import com.jalsafen.perksdk.PerkManager;
import com.jalsafen.perksdk.sdkads.AdActivity;
import com.jalsafen.perksdk.sdkapi.Constants;
import com.jalsafen.perksdk.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The portal's links: login, watching from the main portal, claiming from the unclaimed page. */
public class PerkSDKWebViewTest extends PerkHarness {

    /**
     * setup() takes the activity through create, start and resume, so it can handle a link at
     * once; the page name travels only in the "page" extra.
     */
    private PerkSDKWebView open(String page) {
        Intent intent = new Intent(host, PerkSDKWebView.class).putExtra("page", page);
        return Robolectric.buildActivity(PerkSDKWebView.class, intent).setup().get();
    }

    @Test
    public void loggingInStoresTheUserFromThePageCookies() {
        startSession();
        PerkSDKWebView page = open("login");
        // Both cookies are set after the page is open and before the link fires, because the
        // loggedin link reads them at click time.
        CookieManager.getInstance().setCookie(Constants.perk_sdk_start, "token=token-bob");
        CookieManager.getInstance().setCookie(Constants.perk_sdk_start, "id=user-2");
        click(page, "perksdk:loggedin");
        assertTrue(page.isFinishing());
        assertTrue(PerkManager.isPerkUserLoggedIn());
        // The e-mail is stored asynchronously, so it is polled for; the login must also report no
        // onUserInformation event.
        pumpUntil(() -> Utils.getStringPref("user_email").equals("bob@example.com"));
        assertFalse(events.stream().anyMatch(e -> e.startsWith("onUserInformation")));
    }

    @Test
    public void watchingFromTheMainPortalEarnsVideoPoints() {
        startSession();
        click(open("rewards"), "perksdk:watch");
        started(AdActivity.class);
        playStartedBreak();
        pumpUntil(() -> PerkManager.getCurrentAdPoints() == 5);
    }

    @Test
    public void claimingFromTheUnclaimedPagePlaysItsAd() {
        startSession();
        // The event has to be tracked and its id stored before the unclaimed page can claim it.
        PerkManager.trackEvent(host, "survey_bonus", true, () -> { });
        pumpUntil(() -> PerkManager.getEventId().equals("survey_bonus"));
        click(open("unclaimed"), "perksdk:claim?event_id=survey_bonus");
        // The claim starts the ad activity asynchronously, so the test waits for a started intent
        // before it checks the intent's class.
        pumpUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        started(AdActivity.class);
        playStartedBreak();
        // The claimed event pays 20 points here, where a plain watch from the portal pays 5.
        pumpUntil(() -> PerkManager.getCurrentAdPoints() == 20);
    }
}
