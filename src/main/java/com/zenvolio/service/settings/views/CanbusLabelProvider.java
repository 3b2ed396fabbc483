/*
 * Turns each canbus menu entry into its display text by resolving the item's label resource id
 * through the fragment's activity resources.
 */
package com.zenvolio.service.settings.views;

import com.zenvolio.service.util.widget.TextFormatter;

class CanbusLabelProvider implements TextFormatter
{
	final CanbusSettingsFragment fragment;
	
	CanbusLabelProvider(CanbusSettingsFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public String format(Object object)
	{
		return this.getLabel((CanbusMenuItem)object);
	}
	
	public String getLabel(CanbusMenuItem item)
	{
		// Needs the fragment to be attached, because getActivity() returns null once it is
		// detached.
		return fragment.getActivity().getResources().getString(item.getLabelResId());
	}
}
