package com.zenvolio.service.navigation.views;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ListView;

import com.zenvolio.service.R;
import com.zenvolio.service.adapter.implementations.AndroidAdapterService;
import com.zenvolio.service.adapter.implementations.GarminProviderManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.navigation.views.garmin.LaunchGarminNavigationActivity;
import com.zenvolio.service.util.dialog.DialogLauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Chooser screen that hands an optional destination to an installed navigation app. It finishes
 * itself once an app is started or when none is found, so it never stays on screen after a launch.
 */
public class LaunchNavigationActivity extends Activity {

    /**
     * Preferences file that holds the remembered provider under PROVIDER_KEY.
     * NavigationItemClickListener writes the same file.
     */
    public final static String PREFS_NAME = "navigation_launcher";
    public final static String PROVIDER_KEY = "navigationProvider";
    /**
     * Keys for both the launching intent's extras and the saved state. Values are ints in 1/100000
     * degree, e.g. 5123456 means 51.23456 degrees.
     */
    public final static String LONGITUDE_KEY = "lon";
    public final static String LATITUDE_KEY = "lat";

    /**
     * Symbolic provider names are the keys of providerIntents and the value stored under
     * PROVIDER_KEY. Renaming one makes a remembered choice unknown, and it is then cleared on the
     * next start.
     */
    private final static String GOOGLE_PROVIDER = "google";
    private final static String NAVIGON_PROVIDER = "navigon";
    private final static String SYGIC_PROVIDER = "sygic";
    private final static String SYGIC_TRUCK_PROVIDER = "sygic_truck";
    private final static String SYGIC_DRIVE_PROVIDER = "sygic_drive";
    private final static String SYGIC_FLEET_PROVIDER = "sygic_fleet";
    private final static String WAZE_PROVIDER = "waze";
    private final static String NAVFREE_PROVIDER = "navfree";
    private final static String MAPFACTOR_PROVIDER = "mapfactor";
    private final static String NAVIER_PROVIDER = "navier";
    private final static String PTV_PROVIDER = "ptv";
    private final static String OSMAND_PROVIDER = "osmand";
    private final static String GARMIN_HYDRA_PROVIDER = "garminhydra";

    private final static Logger LOG = LogManager.createLogger("navigation.views.LaunchNavigationActivity");

    /**
     * -1 marks "no destination". The intent builders test only longitude for this.
     */
    private int longitude = -1;
    private int latitude = -1;
    PackageManager packageManager;
    SharedPreferences preferences;
    /**
     * Holds only providers whose intent resolves on this device, keyed by symbolic name with an
     * Intent as value.
     */
    private Map providerIntents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initialize runs before super.onCreate and may call finish() before the layout is ever
        // shown.
        setContentView(R.layout.navigation_chooser);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /**
     * If the application is suspended, save the longitude and latitude
     * coordinates for later reuse.
     * 
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both values are written even when -1, so the restore in initialize can read them without
        // a default and still keep the "no destination" marker.
        outState.putInt(LONGITUDE_KEY, longitude);
        outState.putInt(LATITUDE_KEY, latitude);
        super.onSaveInstanceState(outState);
    }

    /**
     * Set up the screen, after which the desired navigation provider will be
     * launched.
     * 
     * Initialize the provider list and the associated intents. If only one
     * provider is found, launch it immediately. If no providers are found, show
     * a warning to the user.
     * 
     * @param savedInstanceState
     */
    private void initialize(Bundle savedInstanceState) {
        preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        // destination coordinates come from the intent or the saved state
        if (savedInstanceState == null) {
            longitude = getIntent().getIntExtra(LONGITUDE_KEY, -1);
            latitude = getIntent().getIntExtra(LATITUDE_KEY, -1);
        } else {
            // No default is given here; this relies on onSaveInstanceState having stored both
            // keys.
            longitude = savedInstanceState.getInt(LONGITUDE_KEY);
            latitude = savedInstanceState.getInt(LATITUDE_KEY);
        }

        packageManager = getPackageManager();
        providerIntents = new HashMap();
        // Must run after the coordinates are known, because each builder picks a different intent
        // with or without a destination.
        collectProviders();

        // launch a provider if memorized
        String memorizedProvider = preferences.getString(PROVIDER_KEY, null);
        if (memorizedProvider != null) {
            // A remembered provider skips the chooser, but only while its intent still resolves in
            // this destination mode.
            if (launchProvider(memorizedProvider)) {
                finish();
                return;
            } else {
                // the previously memorized provider does no longer exist
                SharedPreferences.Editor editor = preferences.edit();
                // Removing the stale choice lets the chooser appear, instead of retrying an
                // unavailable app on every start.
                editor.remove(PROVIDER_KEY);
                editor.commit();
            }
        }

        // no providers found
        if (providerIntents.size() == 0) {
            // Only the message differs on Garmin devices; the activity finishes in both cases.
            if (AndroidAdapterService.onGarminDevice()) {
                DialogLauncher.showDialog(R.string.warning, R.string.warningNoNavigationAppFoundTryLater, R.string.ok);
            } else {
                DialogLauncher.showDialog(R.string.warning, R.string.warningNoNavigationAppFound, R.string.ok);
            }
            finish();
            return;
        }

        // only one provider found: launch it
        if (providerIntents.size() == 1) {
            // launchProvider returns true for any key taken from providerIntents. The chooser is
            // therefore shown only when two or more providers were found.
            if (launchProvider((String)providerIntents.keySet().iterator().next())) {
                finish();
                return;
            }
        }

        // display the list of providers
        List providers = new ArrayList();
        // Iteration follows HashMap order, so the list is not in the order used by
        // collectProviders.
        for (Iterator it = providerIntents.keySet().iterator(); it.hasNext();) {
            String s = (String)it.next();
            providers.add(s);
        }

        CheckBox rememberCheckbox = (CheckBox)findViewById(R.id.navigationChooserRemember);
        NavigationChooserAdapter navigationChooserAdapter = new NavigationChooserAdapter(this, this, providers);
        ListView list = (ListView)findViewById(R.id.navigationChooserList);
        list.setAdapter(navigationChooserAdapter);
        list.setClickable(true);
        // The remember checkbox is read at click time, not now.
        list.setOnItemClickListener(new NavigationItemClickListener(this, rememberCheckbox));
    }

    /**
     * Build a list of providers and their associated intents. All providers
     * here are symbolic, the actual supported list is formed by testing each
     * intent against the installed applications.
     */
    private void collectProviders() {
        // A builder may return null or an intent that resolves nowhere. Either way that provider
        // is left out of providerIntents.
        buildProviderIntent(GOOGLE_PROVIDER);
        buildProviderIntent(NAVIGON_PROVIDER);
        buildProviderIntent(SYGIC_TRUCK_PROVIDER);
        buildProviderIntent(SYGIC_DRIVE_PROVIDER);
        buildProviderIntent(SYGIC_FLEET_PROVIDER);
        buildProviderIntent(WAZE_PROVIDER);
        buildProviderIntent(NAVFREE_PROVIDER);
        buildProviderIntent(MAPFACTOR_PROVIDER);
        buildProviderIntent(NAVIER_PROVIDER);
        buildProviderIntent(PTV_PROVIDER);
        buildProviderIntent(OSMAND_PROVIDER);
        buildProviderIntent(GARMIN_HYDRA_PROVIDER);
    }

    /**
     * Build an intent for the given provider and register it.
     * 
     * @param provider the symbolic name of the provider.
     */
    private void buildProviderIntent(String provider) {
        // An unknown name registers nothing.
        if (GOOGLE_PROVIDER.equals(provider)) {
            registerProvider(provider, buildGoogleMapsIntent());
        } else if (NAVIGON_PROVIDER.equals(provider)) {
            registerProvider(provider, buildNavigonIntent());
        } else if (SYGIC_PROVIDER.equals(provider)) {
            registerProvider(provider, buildSygicIntent());
        } else if (SYGIC_TRUCK_PROVIDER.equals(provider)) {
            registerProvider(provider, buildSygicTruckIntent());
        } else if (SYGIC_DRIVE_PROVIDER.equals(provider)) {
            registerProvider(provider, buildSygicDriveIntent());
        } else if (SYGIC_FLEET_PROVIDER.equals(provider)) {
            registerProvider(provider, buildSygicFleetIntent());
        } else if (WAZE_PROVIDER.equals(provider)) {
            registerProvider(provider, buildWazeIntent());
        } else if (NAVFREE_PROVIDER.equals(provider)) {
            registerProvider(provider, buildNavfreeIntent());
        } else if (MAPFACTOR_PROVIDER.equals(provider)) {
            registerProvider(provider, buildMapfactorIntent());
        } else if (NAVIER_PROVIDER.equals(provider)) {
            registerProvider(provider, buildNavierIntent());
        } else if (PTV_PROVIDER.equals(provider)) {
            registerProvider(provider, buildPtvIntent());
        } else if (OSMAND_PROVIDER.equals(provider)) {
            registerProvider(provider, buildOsmandIntent());
        } else if (GARMIN_HYDRA_PROVIDER.equals(provider)) {
            registerProvider(provider, buildGarminHydraIntent());
        }
    }

    /**
     * Test whether the provider is installed on the device and can accept the
     * given intent to target it.
     * 
     * @param provider
     * @param intent
     */
    private void registerProvider(String provider, Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which
        // startActivity adds to implicit intents. A null intent means the provider is not offered
        // in this mode.
        if ((intent != null) && (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null)) {
            providerIntents.put(provider, intent);
            LOG.info("Found navigation from '" + provider + "' on device.");
        }
    }

    /**
     * Launch the provider. If there is no provider intent associated with the
     * given symbolic name, <code>false</code> is returned.
     * 
     * @param providerName
     *            the symbolic name of the provider to be launched.
     * @return <code>true</code> if the launch was successful,
     *         <code>false</code> if not.
     */
    final boolean launchProvider(String providerName) {
        // true means startActivity was called, not that the target app accepted the destination.
        Intent intent = (Intent)providerIntents.get(providerName);
        if (intent != null) {
            startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param providerName
     *            the symbolic name of the provider.
     * @return the registered intent of the provider, or <code>null</code>.
     */
    final Intent getProviderIntent(String providerName) {
        return (Intent)providerIntents.get(providerName);
    }

    /**
     * Build an intent that will open the Google Maps navigation interface.
     * <p>
     * Without a destination the destination screen is opened; with a
     * destination turn by turn navigation is started.
     * 
     * @return an intent that will launch a navigation application, or
     *         <code>null</code> if this is not supported on these platforms.
     */
    private Intent buildGoogleMapsIntent() {
        if (longitude == -1) {
            // no destination
            Intent intent = new Intent();
            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.driveabout.app.DestinationActivity");
            return intent;
        } else {
            // On Garmin devices Google Maps is not offered with a destination. Without one, the
            // explicit class intent is still tried.
            if (AndroidAdapterService.onGarminDevice()) {
                return null;
            } else {
                // Latitude comes first. For example, latitude 5123456 and longitude 440000 give
                // "google.navigation:q=51.23456,4.4".
                return new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + ((float)latitude / 100000f) + "," + ((float)longitude / 100000f)));
            }
        }
    }

    /**
     * Navigon is not supported: no intent is ever returned.
     * 
     * @return always <code>null</code>.
     */
    private Intent buildNavigonIntent() {
        if (longitude == -1) {
            return null;
        } else {
            packageManager.getLaunchIntentForPackage("android.intent.action.navigon.START_PUBLIC");
            return null;
        }
    }

    /**
     * Build an intent that will open the Sygic navigation interface.
     * <p>
     * If a destination is provided, navigation to the destination is started.
     * 
     * @return an intent that will launch a navigation application.
     */
    private Intent buildSygicIntent() {
        if (longitude == -1) {
            // no destination
            Intent intent = new Intent();
            intent.setClassName("com.sygic.aura", "com.sygic.aura.SygicNaviActivity");
            return intent;
        } else {
            // Sygic URIs take longitude before latitude, unlike Google and Waze. The same pair
            // gives "coordinate|4.4|51.23456|drive".
            return new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("com.sygic.aura://coordinate|" + ((float)longitude / 100000f) + "|" + ((float)latitude / 100000f) + "|drive"));
        }
    }

    /**
     * Same URI scheme and longitude-first order as buildSygicIntent, only under the truck package.
     */
    private Intent buildSygicTruckIntent() {
        if (longitude == -1) {
            // no destination
            Intent intent = new Intent();
            intent.setClassName("com.sygic.truck", "com.sygic.truck.SygicNaviTruck");
            return intent;
        } else {
            return new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("com.sygic.truck://coordinate|" + ((float)longitude / 100000f) + "|" + ((float)latitude / 100000f) + "|drive")); 
        }
    }

    private Intent buildSygicDriveIntent() {
        if (longitude == -1) {
            // no destination
            Intent intent = new Intent();
            intent.setClassName("com.sygic.drive", "com.sygic.drive.SygicDriveActivity");
            return intent;
        } else {
            return new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("com.sygic.drive://coordinate|" + ((float)longitude / 100000f) + "|" + ((float)latitude / 100000f) + "|drive")); 
        }
    }

    private Intent buildSygicFleetIntent() {
        if (longitude == -1) {
            // no destination
            Intent intent = new Intent();
            intent.setClassName("com.sygic.fleet", "com.sygic.fleet.SygicNaviFleet");
            return intent;
        } else {
            return new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("com.sygic.fleet://coordinate|" + ((float)longitude / 100000f) + "|" + ((float)latitude / 100000f) + "|drive")); 
        }
    }

    private Intent buildWazeIntent() {
        if (longitude == -1) {
            // no destination
            Intent intent = new Intent();
            intent.setClassName("com.waze", "com.waze.FreeMapAppActivity");
            return intent;
        } else {
            return new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("waze://?ll=" + ((float)latitude / 100000f) + "," + ((float)longitude / 100000f)));
        }
    }

    private Intent buildNavfreeIntent() {
        if (longitude == -1) {
            // no destination
            Intent intent = new Intent();
            // This returns null when a destination is set, so Navfree is offered only when no
            // destination is given.
            intent.setClassName("com.navfree.android.OSM.ALL", "geolife.android.navigationsystem.NavigationSystem");
            return intent;
        } else {
            // a destination is not supported
        }
        return null;
    }

    /**
     * Like Navfree, this provider is offered only when no destination is given.
     */
    private Intent buildMapfactorIntent() {
        if (longitude == -1) {
            Intent intent = new Intent();
            intent.setClassName("com.mapfactor.navigator", "com.mapfactor.navigator.map.MapActivity");
            return intent;
        } else {
            // not supported yet
        }
        return null;
    }
    
    /**
     * Offered only when no destination is given.
     */
    private Intent buildNavierIntent() {
        if (longitude == -1) {
            Intent intent = new Intent();
            intent.setClassName("idv.xunqun.navier", "idv.xunqun.navier.v2.HomeActivity");
            return intent;
        } else {
            // not supported yet
        }
        return null;
    }

    
    /**
     * Offered only when no destination is given.
     */
    private Intent buildPtvIntent() {
        if (longitude == -1) {
            Intent intent = new Intent();
            intent.setClassName("com.ptvag.navigation.app", "com.ptvag.navigation.app.activity.IntroActivity");
            return intent;
        } else {
            // not supported yet
        }
        return null;
    }
    
    
    /**
     * Offered only when no destination is given.
     */
    private Intent buildOsmandIntent() {
        if (longitude == -1) {
            Intent intent = new Intent();
            intent.setClassName("net.osmand", "net.osmand.plus.activities.MainMenuActivity");
            return intent;
        } else {
            // not supported yet
        }
        return null;
    }
    /**
     * Supply an intent for Garmin PND navigation.
     * <p>
     * When the Garmin provider is available, the Garmin navigation activity is
     * launched with the destination, if any. Otherwise the generic Garmin Hydra
     * destination selector is used when no destination is given.
     * 
     * @return an intent that will launch a navigation application, or
     *         <code>null</code> if not supported.
     */
    private Intent buildGarminHydraIntent() {
        // When the Garmin provider is bound, this in-app activity is used with or without a
        // destination. It receives the same keys and 1/100000 degree scale as this activity.
        if (GarminProviderManager.getInstance().isBound())
            {
            Intent intent = new Intent(getApplicationContext(), LaunchGarminNavigationActivity.class);
            // Without a destination, no coordinate extras are added.
            if (longitude != -1) {
                intent.putExtra(LONGITUDE_KEY, longitude);
                intent.putExtra(LATITUDE_KEY, latitude);
            }
            return intent;
        } else {
            // provide generic destination selector
            if (longitude == -1) {
                Intent intent = new Intent();
                intent.setClassName("com.garmin.pnd.hydra", "com.garmin.pnd.hydra.WhereToActivity");
                return intent;
            } else {
                // not supported yet
            }
        }
        return null;
    }
}
