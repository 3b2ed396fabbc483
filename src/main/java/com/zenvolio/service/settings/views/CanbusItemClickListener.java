/*
 * Forwards a tap on the canbus list to the fragment, casting the tapped adapter entry to
 * CanbusMenuItem, so the list must hold only such items.
 */
package com.zenvolio.service.settings.views;

import android.view.View;
import android.widget.AdapterView;

class CanbusItemClickListener implements AdapterView.OnItemClickListener
{
	final CanbusSettingsFragment fragment;
	
	CanbusItemClickListener(CanbusSettingsFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		fragment.handleMenuItem((CanbusMenuItem)parent.getItemAtPosition(position));
	}
}
