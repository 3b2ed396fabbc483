package com.zenvolio.service.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.CheckBox;
import android.widget.ListView;
import androidx.test.core.app.ApplicationProvider;
import com.zenvolio.service.R;
import com.zenvolio.service.navigation.views.LaunchNavigationActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A destination (from a message or a stop) handed to an installed navigation app. */
@RunWith(RobolectricTestRunner.class)
public class NavigationChooserTest {

    static void install(String pkg, String scheme) {
        ComponentName app = new ComponentName(pkg, pkg + ".Navigate");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(ApplicationProvider.getApplicationContext().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(ApplicationProvider.getApplicationContext().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /** Launches the chooser with the destination that a message or a stop hands it; returns it. */
    private static LaunchNavigationActivity navigateTo(int lat, int lon) {
        Intent i = new Intent(ApplicationProvider.getApplicationContext(), LaunchNavigationActivity.class)
                .putExtra("lat", lat).putExtra("lon", lon);
        return Robolectric.buildActivity(LaunchNavigationActivity.class, i).setup().get();
    }

    static Intent started() {
        return shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity();
    }

    /**
     * Without a Garmin navigation the chooser offers the installed apps that take a destination;
     * the chosen one gets it (each in its own form), and a remembered choice skips the chooser.
     */
    @Test
    public void chooserHandsTheDestinationToTheChosenApp() throws Exception {
        install("com.google.android.apps.maps", "google.navigation");
        install("com.waze", "waze");
        LaunchNavigationActivity chooser = navigateTo(5096315, 550412);
        ListView list = chooser.findViewById(R.id.navigationChooserList);
        assertEquals(2, list.getAdapter().getCount());
        int waze = list.getAdapter().getItem(0).equals("waze") ? 0 : 1;
        ((CheckBox) chooser.findViewById(R.id.navigationChooserRemember)).setChecked(true);
        list.performItemClick(list.getAdapter().getView(waze, null, list), waze, waze);
        assertEquals("waze://?ll=50.96315,5.50412", started().getDataString());
        assertTrue(chooser.isFinishing());

        assertTrue(navigateTo(5100000, 440000).isFinishing());
        assertEquals("waze://?ll=51.0,4.4", started().getDataString());
        shadowOf(ApplicationProvider.getApplicationContext().getPackageManager()).clearIntentFilterForActivity(new ComponentName("com.waze", "com.waze.Navigate"));
        navigateTo(5100000, 440000);
        assertEquals("google.navigation:q=51.0,4.4", started().getDataString());
    }
}
