/*
 * Supplies the list text for each SettingItem: literal text set on the item wins, otherwise the
 * item's string resource id is resolved through the fragment's activity.
 */
package com.zenvolio.service.settings.views;

import com.zenvolio.service.util.widget.TextFormatter;

class GeneralSettingsLabelProvider implements TextFormatter
{
	final GeneralSettingsFragment fragment;
	
	GeneralSettingsLabelProvider(GeneralSettingsFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public String format(Object object)
	{
		return this.getLabel((SettingItem)object);
	}
	
	public String getLabel(SettingItem settingItem)
	{
		// In buildItems only the remote-restart entry gets literal text, a resource string with "
		// blackbox" appended.
		if(settingItem.getText() != null) return settingItem.getText();
		return fragment.getActivity().getResources().getString(settingItem.getResId());
	}
}
