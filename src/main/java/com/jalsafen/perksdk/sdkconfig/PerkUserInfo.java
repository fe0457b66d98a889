package com.jalsafen.perksdk.sdkconfig;

import com.jalsafen.perksdk.sdkapi.v1.id.Id;

/**
 * The logged-in user as handed to the app: a copy of Id, with the same field names.
 */
public class PerkUserInfo {
    /**
     * Holds Id's own Data type, so it has exactly Id's field names.
     */
    public Id.Data data;
}
