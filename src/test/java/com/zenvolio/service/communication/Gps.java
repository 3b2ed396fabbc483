package com.zenvolio.service.communication;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import androidx.test.core.app.ApplicationProvider;
import com.zenvolio.service.Driver;
import com.zenvolio.service.util.time.Clock;
import org.robolectric.shadows.ShadowLocationManager;

/** The terminal's GPS receiver, as Robolectric's location manager simulates it. */
final class Gps {

    private Gps() {
    }

    static ShadowLocationManager shadow() {
        LocationManager lm = (LocationManager) ApplicationProvider.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        return shadowOf(lm);
    }

    /** The receiver has a fix with four satellites at lat/lon (degrees), moving at speed m/s. */
    static void fix(double lat, double lon, float speed) throws Exception {
        ShadowLocationManager gps = shadow();
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Driver.await(() -> !gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty(), 10000,
                "the app listening to the GPS");
        GnssStatus.Builder status = new GnssStatus.Builder();
        for (int svid = 1; svid <= 4; svid++) {
            status.addSatellite(GnssStatus.CONSTELLATION_GPS, svid, 40, 45, 90 * svid, true, true, true, false, 0, false, 0);
        }
        gps.simulateGnssStatus(status.build());
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(8);
        location.setSpeed(speed);
        location.setTime(Clock.now());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        gps.simulateLocation(location);
    }
}
