/*
 * Ten public static string keys, one per ad source, used to name which ad integration to run; the
 * fields are not final and carry no logic.
 */
package com.renvivex.adsdks.common;

public class CBSConstants {

    public static String liverailAd = "liverail";
    public static String fanAd = "fan";
    public static String spotxAd = "spotx";
    public static String imaAd = "ima";
    public static String aerservAd = "aerserv";
    public static String adcolonyAd = "adcolony";
    public static String tremorAd = "tremor";
    public static String yumeAd = "yume";
    public static String rhythmAd = "rhythm";
    public static String inhouseAd = "inhouse";

}
