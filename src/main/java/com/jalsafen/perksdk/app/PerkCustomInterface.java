package com.jalsafen.perksdk.app;

/**
 * Lets the host app show its own earning dialog for a tracked event.
 */
public interface PerkCustomInterface {
    /**
     * Stored in EventInfo by setCustomDetails, together with the isCustomNotification flag.
     */
    void showEarningDialog();
}
