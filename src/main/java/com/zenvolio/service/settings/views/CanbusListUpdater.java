/*
 * Runs on the UI thread once canbus data names a supported type: it stops the fetch timeout, hides
 * the waiting text and fills the list with the built menu.
 */
package com.zenvolio.service.settings.views;

import android.view.View;

import java.util.List;

class CanbusListUpdater implements Runnable
{
	final CanbusSettingsFragment fragment;
	final List menuItems;
	
	CanbusListUpdater(CanbusSettingsFragment fragment, List menuItems)
	{
		this.fragment = fragment;
		this.menuItems = menuItems;
	}
	
	@Override
	public void run()
	{
		if(fragment.fetchTimer != null) fragment.fetchTimer.stop();
		fragment.fetchingText.setVisibility(View.GONE);
		fragment.adapter.setItems(menuItems);
	}
}
