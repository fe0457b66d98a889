package com.jalsafen.perksdk.sdkapi.v1.common;

/**
 * One waterfall entry: the ad partner ("FAN", "COM", "DPN") and its tag (placement).
 */
public class Provider {
    /**
     * Field names must match the JSON keys, because Gson fills them by name.
     */
    public String partner;
    public String tag;
}
