package com.obsatro.navapp;

import com.obsatro.navapp.internals.ApiType;
import com.obsatro.navapp.internals.Callback;

/**
 * TripDemo provides control over the currently selected trip demo.
 * To use the demo feature of a trip, the trip should first be created and then started through the TripManager.
 * To start and stop trip demo functionality, obtain the TripDemo interface through NavAppClient, then call startTripDemo.
 * 
 */
public interface TripDemo {
    /**
     * Result of startTripDemo or stopTripDemo. NO_ACTIVE_TRIP is reported because the demo always
     * runs on the currently active trip.
     */
    public static enum Result {
        OK,
        NO_ACTIVE_TRIP,
        ALREADY_IN_REQUESTED_STATE
    }

    /**
     * One listener type serves both startTripDemo and stopTripDemo.
     */
    public interface Listener extends Callback {
        /**
         * Called back after a call to StartTripDemo or StopTripDemo
         * @param result the result of the call
         */
        public void onResult(Result result);
    }

    /**
     * Starts trip demo for the currently active trip.
     *
     * @param listener called back with the result
     */
    @ApiType(ApiType.Type.ONESHOT)
    public void startTripDemo(float speedKmh, boolean gpsDeviationEnabled, TripDemo.Listener listener);


    /**
     * Stops trip demo for the currently active trip.
     *
     * @param listener called back with the result
     */
    @ApiType(ApiType.Type.ONESHOT)
    public void stopTripDemo(TripDemo.Listener listener);
}
