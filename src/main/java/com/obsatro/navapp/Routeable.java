package com.obsatro.navapp;

import com.obsatro.navapp.internals.Callback;
import com.obsatro.navapp.internals.Data;

import java.util.List;

/**
 * A Routeable contains position information that can be used as input for creating a
 * trip.
 * <p>
 * Routeable can contain a latitude/longitude, address or search address. Each of these items can be empty or filled, depending upon how this Routeable was constructed.
 * E.g. when using {@link NavAppClient#makeRouteable(double latitude, double longitude)}
 * only the latitude and longitude have values and the address and search address do not have any values.
 *
 * <pre><code>
 * Routeable destination = null;
 * Routeable origin = null;
 * private void routeableExample(NavAppClient navAppClient, final double lat, final double lon) {
 *     origin = navAppClient.makeRouteable(11, 22);
 *     destination = navAppClient.makeRouteable(lat, lon);
 * }
 * </code></pre>
 *
 */
public interface Routeable extends Data {

    /**
     * @return latitude - latitude of map position
     */
    public double getLatitude();

    /**
     * @return longitude - longitude of map position
     */
    public double getLongitude();

    /**
     * @return the search address that was used to create this trip, including a label.
     * 
     * Can be null if created by  {@link LocationManager#getCurrentLocation(Routeable.Listener)}.
     */
    String getSearchAddress();

    /**
     * @return the Address belonging to the above specified longitude and latitude.<br>
     * <b>Warning:</b> It may be null. 
     */
    Address getAddress();

    /**
     * Receives several routeables at once, for example the locations resolved by
     * SpeechRecognitionManager.getLocations.
     */
    public interface ListListener extends Callback {
        /**
         * Has the same name as Listener.onRoutable but takes a List, so a class implementing both
         * interfaces gets two overloads.
         */
        void onRoutable(List<Routeable> routeables);
    }

    /**
     * Listener receiving a single Routeable.
     */
    public interface Listener extends Callback {
        /**
         * Used for the one-shot getCurrentLocation and for registered listeners. A registered
         * listener is called again on each location change.
         */
        void onRoutable(Routeable routeable);
    }
}
