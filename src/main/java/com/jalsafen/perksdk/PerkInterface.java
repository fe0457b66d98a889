/*
 * Declares a single callback, showEarningDialog, for implementers.
 */
package com.jalsafen.perksdk;

public interface PerkInterface
{
	public void showEarningDialog();
}
