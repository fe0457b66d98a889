/*
 * Holds one PerkListener and forwards event strings to it; with none set, events are dropped.
 */
package com.jalsafen.perksdk;

public class PerkEvent
{
	private PerkListener mOnPerkEventListener;

	public void setOnPerkEventListener(PerkListener eventListener)
	{
		mOnPerkEventListener = eventListener;
	}

	public void doPerkEvent(String strPerkEvent)
	{
		if (mOnPerkEventListener != null)
		{
			mOnPerkEventListener.onPerkEvent(strPerkEvent);
		}
	}
}
