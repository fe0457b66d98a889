/*
 * The listener a host passes to PerkManager.startSession; each method receives one kind of answer,
 * most with a success flag before the value.
 */
package com.jalsafen.perksdk.app;

import com.jalsafen.perksdk.sdkconfig.PerkUserInfo;

/**
 * What the host app hears from PerkManager.
 */
public interface PerkAppInterface {
    void onInit(boolean status, String message);

    void onUserInformation(boolean success, PerkUserInfo userInfo);

    void onPublisherBalance(boolean success, int points);

    void onCountryList(boolean success, String[] countries);

    void onPerkEvent(String event);

    void onSdkStatus(boolean success, boolean status);

    void onNotifiationsCount(boolean success, int count);
}
