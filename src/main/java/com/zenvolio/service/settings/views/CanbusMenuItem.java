/*
 * Immutable pair of an action id, which handleMenuItem switches on, and a string resource id that
 * serves as the label.
 */
package com.zenvolio.service.settings.views;

class CanbusMenuItem
{
	private final int actionId, labelResId;
	
	public CanbusMenuItem(int actionId, int labelResId)
	{
		this.actionId = actionId;
		this.labelResId = labelResId;
	}
	
	public int getActionId()
	{
		return this.actionId;
	}
	
	public int getLabelResId()
	{
		return this.labelResId;
	}
}
