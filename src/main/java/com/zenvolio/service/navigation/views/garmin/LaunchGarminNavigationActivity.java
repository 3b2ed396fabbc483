/*
 * Starts Garmin navigation to a coordinate passed as lat and lon extras, or, without one, opens
 * either an options dialog or a navigation page depending on a stored preference, then closes
 * itself. Coordinates arrive as integers in units of 1/100000 degree and are converted to a
 * SemicirclePoint. If the truck profile is rejected, the Garmin truck profile settings screen is
 * opened.
 */
package com.zenvolio.service.navigation.views.garmin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.garmin.android.fleet.api.NavigationProvider;
import com.garmin.android.fleet.api.PageIdentifier;
import com.garmin.android.fleet.api.SemicirclePoint;
import com.garmin.android.fleet.api.TruckProfileNotAcceptedException;
import com.zenvolio.service.adapter.implementations.AndroidAdapterService;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.util.dialog.DialogLauncher;

public class LaunchGarminNavigationActivity extends Activity
{
	/* Intent extras */

	public static final String EXTRA_LAT = "lat";
	public static final String EXTRA_LON = "lon";

	private static final Logger LOG = LogManager.createLogger("navigation.views.garmin.LaunchGarminNavigationActivity");

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		// -1 marks a missing extra, so a coordinate whose stored integer is exactly -1 is handled
		// as absent.
		int lonExtra = intent.getIntExtra(EXTRA_LON, -1);
		int latExtra = intent.getIntExtra(EXTRA_LAT, -1);

		if (lonExtra != -1 && latExtra != -1)
		{
			try
			{
				NavigationProvider navProvider = NavigationProvider.getInstance();
				LOG.debug("Navigating to : " + latExtra + " ; " + lonExtra);
				// Example: lat 5212345 and lon 437890 become 52.12345 and 4.3789 degrees; the
				// division is done in float, which keeps about seven significant digits.
				SemicirclePoint destination = SemicirclePoint.fromDegrees(((float)latExtra) / 100000L, ((float)lonExtra) / 100000L);
				// Any running route is cancelled before the new one starts.
				navProvider.cancelNavigation();
				if (AndroidAdapterService.onGarminFleet7x0Device())
				{
					navProvider.startNavigation(destination, true);
				}
				else
				{
					navProvider.startNavigation(destination);
				}
				// Only a successful start returns here; after either exception the code goes on to
				// the options or page logic below.
				finish();
				return;
			}
			catch (TruckProfileNotAcceptedException trucke)
			{
				openTruckProfileSettings();
			}
			catch (Exception e)
			{
				LOG.error(e.getMessage(), e);
			}
		}

		SharedPreferences prefs = getApplicationContext().getSharedPreferences("adapter", 0);
		// Stored as a string that defaults to "true"; Boolean.valueOf yields true only for "true"
		// in any letter case, so any other stored text selects the page branch.
		Boolean enableGarmin = Boolean.valueOf(prefs.getString("paramGarminNavigationOptions", "true"));
		if (enableGarmin)
		{
			showOptionsDialog();
		}
		else
		{
			NavigationProvider navProvider = NavigationProvider.getInstance();
			try
			{
				// Shows the map while a route is active, otherwise the Where To page.
				if (navProvider.isNavigating())
				{
					navProvider.showPage(PageIdentifier.PAGE_NAV_MAP);
				}
				else
				{
					navProvider.showPage(PageIdentifier.PAGE_NAV_WHERE_TO);
				}
			}
			catch (TruckProfileNotAcceptedException trucke)
			{
				openTruckProfileSettings();
			}
			catch (Exception e)
			{
				LOG.error(e.getMessage(), e);
			}
		}
		finish();
	}

	private void openTruckProfileSettings()
	{
		// Let's try to enable the settings page...
		Intent settingsIntent = new Intent("com.garmin.action.SETTINGS");
		settingsIntent.addCategory("com.garmin.intent.category.SUB_SETTINGS");
		// TRUCK_PROFILE Menu will be opened
		settingsIntent.putExtra("subMenu", "TRUCK_PROFILE");
		settingsIntent.putExtra("displayRelated", false);
		startActivity(settingsIntent);
	}

	private void showOptionsDialog()
	{
		Bundle args = new Bundle();
		DialogLauncher.showFragmentDialog(GarminNavigationOptionsDialog.class.getName(), args);
	}
}
