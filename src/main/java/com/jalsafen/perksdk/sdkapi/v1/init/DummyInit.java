package com.jalsafen.perksdk.sdkapi.v1.init;

/**
 * Stands in for Init when the init request fails: SDK disabled, empty waterfalls.
 */
public class DummyInit extends Init {
}
