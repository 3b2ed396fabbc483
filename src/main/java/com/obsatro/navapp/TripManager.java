package com.obsatro.navapp;

import com.obsatro.navapp.internals.ApiType;
import com.obsatro.navapp.internals.Callback;

/**
 * The api for trip management: it creates a trip in NavApp from {@link TripParameters}, which a
 * {@link TripParameterBuilder} builds.
 */
public interface TripManager {

    /**
     * Listener for {@link #createTrip(TripParameters, TripManager.Listener)}.
     */
    public interface Listener extends Callback {
        /**
         * Called once NavApp has handled the request.
         *
         * @param created true when NavApp created the trip, false when it refused the parameters
         */
        void onTripCreated(boolean created);
    }

    /**
     * Creates a trip in NavApp and makes it the active trip.
     *
     * @param tripParameters the destination, optional waypoints and criteria of the trip
     * @param listener called back with the result
     */
    @ApiType(ApiType.Type.ONESHOT)
    public void createTrip(TripParameters tripParameters, TripManager.Listener listener);
}
