/*
 * Forwards a tap on the general settings list to handleItemClick, casting the tapped entry to
 * SettingItem, so the adapter must hold only SettingItem objects.
 */
package com.zenvolio.service.settings.views;

import android.view.View;
import android.widget.AdapterView;

class GeneralSettingsItemClickListener implements AdapterView.OnItemClickListener
{
	final GeneralSettingsFragment fragment;
	
	GeneralSettingsItemClickListener(GeneralSettingsFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		fragment.handleItemClick((SettingItem)parent.getItemAtPosition(position));
	}
}
