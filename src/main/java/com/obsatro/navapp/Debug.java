package com.obsatro.navapp;

import com.obsatro.navapp.internals.ApiType;
import com.obsatro.navapp.internals.Callback;

/**
 * This debug interface of NavApp makes it possible for 3rd party
 * developers to set NavApp in debug mode so that it can simulate driving using a
 * debug GPS position.
 *
 */

public interface Debug {
    /**
     * Outcome reported to CurrentLocationListener. Setting and clearing each have their own
     * success and failure values, so one listener can tell the two calls apart.
     */
    enum CurrentLocationResult {
        LOCATION_SET_OK,
        LOCATION_CLEARED_OK,
        FAILED_SETTING_LOCATION,
        FAILED_CLEARING_LOCATION
    }

    /**
     * Shared by setCurrentLocation and clearCurrentLocation.
     */
    interface CurrentLocationListener extends Callback {

        /**
         * Called as the result of {@link #setCurrentLocation(Routeable,com.obsatro.navapp.Debug.CurrentLocationListener)}.
         *
         * @param result result of the update currentLocation debug function.
         */
        public void onCurrentLocationResult(CurrentLocationResult result);
    }

    /**
     * The currentLocation debug function sets the location that NavApp will use as the 'current' location. It
     * therefore advises NavApp to drive the vehicle at the indicated location and to
     * match this location on the map.
     *
     * To switch back to locations from the real GPS, clearCurrentLocation() can be called.
     */
    @ApiType(ApiType.Type.ONESHOT)
    public void setCurrentLocation(Routeable location, CurrentLocationListener listener);

    /**
     * Switch back to real GPS locations.
     * @param listener called back with the result
     *
     * @see Debug#setCurrentLocation(Routeable, Debug.CurrentLocationListener)
     */
    @ApiType(ApiType.Type.ONESHOT)
    public void clearCurrentLocation(CurrentLocationListener listener);
}
