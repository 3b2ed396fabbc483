/*
 * Short-lived activity that reads integer lat and lon extras, asks the navigation service to set
 * that destination, and launches the navigation app through an action intent only if navigateTo
 * reports that it started. Any throwable from this path is logged rather than propagated, and the
 * activity finishes inside onCreate in every case.
 */
package com.zenvolio.service.navigation.views.tomtom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenvolio.service.FWController;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.model.geo.Coordinate;

public class LaunchTomTomNavigationActivity extends Activity {

    public static final String LON_EXTRA = "lon";
    public static final String LAT_EXTRA = "lat";
    private static final Logger LOG = LogManager.createLogger("navigation.views.tomtom.LaunchTomTomNavigationActivity");

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // -1 marks a missing extra, so a coordinate whose integer value really is -1 is treated as
        // absent and navigation is skipped.
        int lon = intent.getIntExtra(LON_EXTRA, -1);
        int lat = intent.getIntExtra(LAT_EXTRA, -1) ;
        if (lon != -1 && lat != -1) {
            try {
                FWController fwController = FWController.getInstance();
                // The extras are read lon first, but lat is passed to Coordinate before lon.
                boolean started = fwController.getNavigationService().getNavigation().navigateTo(new Coordinate(lat, lon));
                if (started) {
                    startActivity(new Intent("com.obsatro.navapp.ACTION_LAUNCH_NAVAPP"));
                }
            } catch (Throwable e) {
                LOG.error(e.getMessage(), e);
            }
        }
        // This runs whether navigation started, failed, threw or was skipped, so the activity
        // never stays on screen.
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
