package com.zenvolio.service.navigation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import androidx.test.core.app.ApplicationProvider;
import com.garmin.android.fleet.api.NavigationProvider;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.adapter.implementations.GarminProviderManager;
import com.zenvolio.service.startup.views.SplashScreenActivity;
import com.zenvolio.service.util.widget.ServiceActionButton;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * A Garmin terminal binds and initialises the Garmin providers and comes up to the login; the
 * destination of a navigation request from the server goes, through the message's navigate action,
 * to the Garmin navigation, whose route start (trace 40), ETA change (43) and arrival (42) reach
 * the server.
 */
@RunWith(RobolectricTestRunner.class)
public class GarminNavigationTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }

    /** The terminal's GPS fix, which the Garmin navigation also uses. */
    static void gps(double lat, double lon) {
        ShadowLocationManager gps = shadowOf((LocationManager) ApplicationProvider.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(8);
        location.setTime(System.currentTimeMillis());
        gps.simulateLocation(location);
    }

    static List<ServiceActionButton> actions(View v, List<ServiceActionButton> out) {
        if (v instanceof ServiceActionButton && v.isShown()) out.add((ServiceActionButton) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) actions(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    static void awaitTrace(String prefix, String... texts) throws Exception {
        Driver.await(() -> AppStart.server.messages().stream().anyMatch(m -> m.type == 0 && m.text().startsWith(prefix)
                && Arrays.stream(texts).allMatch(m.text()::contains)), 10000, "trace " + prefix);
    }

    @Test
    public void serverDestinationIsNavigatedByTheGarminAndReported() throws Exception {
        ShadowBuild.setDevice("fleet7x0");
        ShadowSystemProperties.override("ro.build.version.system", "6.10");
        Context app = ApplicationProvider.getApplicationContext();
        app.getSharedPreferences("adapter", Context.MODE_PRIVATE).edit().putString("garminUnitId", "3987654321")
                .putString("paramGarminAttemptBindDelay", "500").commit();
        app.getSharedPreferences("state", Context.MODE_PRIVATE).edit().putString("paramNavigationPollingInterval", "500")
                .putString("paramNavigationUpdatesIgnitionOff", "600000").commit();
        AppStart.launch(3000);
        Driver.await(() -> FWController.getInstance().isFrameworkStarted(), 20000, "framework started");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // paramGarminApiCallDelay after the bind
        Driver.await(GarminProviderManager.getInstance()::isActive, 10000, "Garmin providers initialised");
        // The driver opens the app.
        Activity login = Driver.follow(Robolectric.buildActivity(SplashScreenActivity.class).setup().get(), 3000);
        Activity screen = Driver.openService(Driver.login(login), "messaging");
        gps(51.2, 5.5);
        AppStart.server.send(5, "{\"navigation-request\":{\"messageId\":\"N-1\",\"latitude\":50.96315,\"longitude\":5.50412"
                + ",\"sent\":\"2026-01-01 08:00:00\",\"description\":\"Depot Genk, gate 2\"}}");
        Driver.await(() -> FWController.getInstance().getMessagingService().findIncomingMessage("N-1") != null, 10000, "N-1");
        screen.findViewById(R.id.btnInbox).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AdapterView<?> inbox = screen.getWindow().getDecorView().findViewWithTag("messagingInboxList");
        inbox.performItemClick(inbox.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        List<ServiceActionButton> buttons = actions(screen.getWindow().getDecorView(), new ArrayList<>());
        buttons.get(buttons.size() - 1).performClick(); // navigate
        Driver.follow(screen, 2000);
        assertTrue(NavigationProvider.getInstance().isNavigating());

        awaitTrace("1;40;", "DLAT=5096315,", "DLON=550411,", "CLAT=5119999,", "DTD=26338,");
        gps(51.0, 5.5); // 22 km nearer: the ETA moves by more than paramNavigationTimeDeviation
        awaitTrace("1;43;", "CLAT=5099999,", "DTD=4108,");
        gps(50.96315, 5.50412);
        awaitTrace("1;42;", "NET=");
        assertFalse(NavigationProvider.getInstance().isNavigating());
    }
}
