/*
 * Callback interface receiving each perk event as a string.
 */
package com.jalsafen.perksdk;

public interface PerkListener
{
	public void onPerkEvent(String perkEvent);
}
