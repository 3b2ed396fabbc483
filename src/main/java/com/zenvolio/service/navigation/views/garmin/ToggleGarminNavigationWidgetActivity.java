/*
 * Shows the widget-host map tool when it is not the visible one and hides it when it is, then
 * starts a CustomButtonHider on a new thread and finishes at once. This runs only when the Garmin
 * provider is bound; any exception is printed and the activity still finishes.
 */
package com.zenvolio.service.navigation.views.garmin;

import android.app.Activity;
import android.os.Bundle;

import com.garmin.android.fleet.api.MapToolIdentifier;
import com.garmin.android.fleet.api.NavigationProvider;
import com.zenvolio.service.FWController;
import com.zenvolio.service.adapter.implementations.GarminProviderManager;

public class ToggleGarminNavigationWidgetActivity extends Activity
{
	public static String CATEGORY_TOGGLE = "com.zenvolio.category.GARMIN_WIDGET_TOGGLE";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		FWController.getInstance();

		if (GarminProviderManager.getInstance().isBound())
		{
			try
			{
				NavigationProvider navProvider = NavigationProvider.getInstance();
				// Check whether to show or hide
				if (!MapToolIdentifier.MAP_TOOL_WIDGET_HOST.equals(navProvider.getVisibleMapTool()))
				{
					navProvider.showMapTool(MapToolIdentifier.MAP_TOOL_WIDGET_HOST);
				}
				else
				{
					navProvider.hideMapTool(MapToolIdentifier.MAP_TOOL_WIDGET_HOST);
				}

				// The hider receives this activity and the provider, and the activity finishes
				// without waiting for the thread.
				new Thread(new CustomButtonHider(this, navProvider)).start();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		finish();

		super.onCreate(savedInstanceState);
	}

}
