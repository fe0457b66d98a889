package com.jalsafen.perksdk;

/**
 * The older API's endpoints and pages; public and settable, so a run can point them at another
 * server.
 */
public class URLConstants
{
	/**
	 * These are plain static fields, not final, so an assignment anywhere changes the address for
	 * every later reader in the process.
	 */
	public static String session = "https://api.perk.example/legacy/session.json";
	public static String toggleStatus = "https://api.perk.example/legacy/status/toggle.json";
	public static String event = "https://api.perk.example/legacy/events.json";
	public static String unclaimedCount = "https://api.perk.example/legacy/unclaimed.json";
	public static String ad_end = "https://api.perk.example/legacy/ads/end.json";
	public static String standaloneAdEnd = "https://api.perk.example/legacy/placements/ads/end.json";
	public static String placementWaterfall = "https://api.perk.example/legacy/placements/waterfall.json";
	public static String pollFishURlSecondary = "https://api.perk.example/legacy/surveys/start.json";
	/**
	 * This one and tapsenseURL are pages, not the JSON endpoints above.
	 */
	public static String claimNotificationURL = "https://api.perk.example/legacy/pages/claim";
	// The caller appends "api_key=…" straight after this.
	public static String tapsenseURL = "https://api.perk.example/legacy/pages/tapsense?";
}
