package com.jalsafen.perksdk.sdkapi;

/**
 * The rewards server's API and portal page addresses; public and settable, so a run can point
 * them at another server.
 */
public class Constants {
    /**
     * Request prefixes every API path with this, so it ends without a slash: API_URL +
     * "/init.json".
     */
    public static String API_URL = "https://api.perk.example/v1";
    public static String perk_sdk_start = "https://portal.perk.example/pages/start";
    public static String perk_sdk_login = "https://portal.perk.example/pages/login";
    public static String perk_sdk_unclaimed = "https://portal.perk.example/pages/unclaimed";
    public static String perk_sdk_survey = "https://portal.perk.example/pages/survey";
}
