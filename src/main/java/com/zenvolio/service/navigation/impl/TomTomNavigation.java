package com.zenvolio.service.navigation.impl;

import android.content.Context;

import com.obsatro.navapp.ErrorCallback;
import com.obsatro.navapp.NavAppClient;
import com.obsatro.navapp.NavAppError;
import com.obsatro.navapp.Routeable;
import com.obsatro.navapp.TripManager;
import com.obsatro.navapp.TripParameters;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.model.geo.Coordinate;
import com.zenvolio.service.navigation.Navigation;

/**
 * Navigation through the TomTom navigation app, reached with its NavApp client: a destination
 * becomes a trip that the app plans. The client is made on first use and made again after it
 * reported an error (e.g. the app was not installed or went away). Call it on the main thread.
 */
public class TomTomNavigation implements Navigation, ErrorCallback, TripManager.Listener {

    private static final Logger LOG = LogManager.createLogger("navigation.impl.TomTomNavigation");

    private final Context context;

    private NavAppClient client;

    private boolean clientFailed;

    public TomTomNavigation(Context context) {
        this.context = context;
    }

    @Override
    public boolean navigateTo(Coordinate destination) {
        NavAppClient navAppClient = getClient();
        if (navAppClient == null) {
            return false;
        }
        // Coordinates are kept in 1/100000 degree.
        Routeable routeable = navAppClient.makeRouteable(destination.getLatitude() / 100000d, destination.getLongitude() / 100000d);
        TripParameters tripParameters = navAppClient.makeTripParameterBuilder().setDestination(routeable).build();
        LOG.debug("Creating TomTom trip to " + routeable.getLatitude() + " ; " + routeable.getLongitude());
        navAppClient.getTripManager().createTrip(tripParameters, this);
        return true;
    }

    /**
     * The client, made anew when there is none or the last one failed; null when NavApp cannot be
     * reached.
     */
    private NavAppClient getClient() {
        if (client != null && !clientFailed) {
            return client;
        }
        if (client != null) {
            client.close();
            client = null;
        }
        clientFailed = false;
        try {
            NavAppClient navAppClient = NavAppClient.Factory.make(context, this);
            // An unreachable NavApp is reported while the client is made.
            if (clientFailed) {
                navAppClient.close();
                return null;
            }
            client = navAppClient;
            return client;
        } catch (RuntimeException e) {
            LOG.error("Cannot create the NavApp client: " + e.getMessage(), e);
            return null;
        }
    }

    @Override
    public void onError(NavAppError error) {
        LOG.error("NavApp error: " + error.getErrorMessage());
        clientFailed = true;
    }

    @Override
    public void onTripCreated(boolean created) {
        if (created) {
            LOG.info("TomTom trip created");
        } else {
            LOG.warn("TomTom refused the trip");
        }
    }
}
