package com.obsatro.navapp;

import com.obsatro.navapp.internals.ApiType;
import com.obsatro.navapp.internals.Callback;

/**
 *
 * The LocationManager defines the entry points to manage receiving and showing a location through NavApp.
 * It is responsible for:
 * <ul>
 * <li>Receiving the current location, e.g. to set a new origin or destination for a trip.</li>
 * <li>Registering and unregistering for notifications about location changes</li>
 * <li>Displaying a location in NavApp</li>
 * </ul>
 *
 * To use the LocationManager, first obtain it from the NavAppClient. To receive the current location, call
 * {@link #getCurrentLocation(com.obsatro.navapp.Routeable.Listener)} to receive a {@link Routeable} with the current location.
 *
 * <pre>
 * <code>
 * private void locationExample(NavAppClient navAppClient) {
 *      //First get the LocationManager through the NavAppClient
 *      LocationManager locationManager = navAppClient.getLocationManager();
 *      //Now get the current location
 *      locationManager.getCurrentLocation(new Routeable.Listener() {
 *          &#064;Override
 *          public void onRoutable(Routeable routeable) {
 *              //the routeable holds the current location, which can e.g. be used as destination for a trip here
 *              TripParameters tripParameters = navAppClient.makeTripParameterBuilder()
 *                      .setDestination(routeable).build();
 *          }
 *      });
 * }
 * </code>
 * </pre>
 *
 * To receive updates for location changes, call {@link #registerCurrentLocationListener(com.obsatro.navapp.Routeable.Listener)}
 * with a {@link com.obsatro.navapp.Routeable.Listener}, which will be executed on location changes.
 *
 * Call {@link #unregisterCurrentLocationListener(com.obsatro.navapp.Routeable.Listener)} to stop listening.
 * <pre>
 * <code>
 * private void registerLocationUpdatesExample(NavAppClient navAppClient) {
 *      //First get the LocationManager through the NavAppClient
 *      LocationManager locationManager = navAppClient.getLocationManager();
 *      locationManager.registerCurrentLocationListener(new Routeable.Listener() {
 *          &#064;Override
 *          public void onRoutable(Routeable routeable) {
 *              updateCurrentLocation(routeable);
 *          }
 *      });
 * }
 * </code>
 * </pre>
 *
 * To show a location in NavApp(without making it the origin or destination for a new trip),
 * call {@link #displayLocation(Routeable, String, String, DisplayLocationListener)} with the
 * location to show and user interface information, like a name and a description.
 * <pre>
 * <code>
 * private void displayLocationExample(NavAppClient navAppClient, Routeable locationToDisplay) {
 *      //First get the LocationManager through the NavAppClient
 *      LocationManager locationManager = navAppClient.getLocationManager();
 *
 *      locationManager.displayLocation(locationToDisplay, "Label",
 *              "Description", new LocationManager.DisplayLocationListener() {
 *          &#064;Override
 *          public void onDisplayLocationResult(LocationManager.DisplayLocationResult result) {
 *              if(result == LOCATION_OK) {
 *                  //The location is displayed. For good usability, the name and description given are shown as well (if not null)
 *              } else {
 *                  //The location could not be found.
 *              }
 *          }
 *      });
 * }
 * </code>
 * </pre>
 *
 * To determine whether the user opted to drive to the location or not, an alternative way of showing a location
 * is  available: {@link #displayLocationForResult(Routeable, String, String, DisplayLocationResultListener)},
 * in which {@link com.obsatro.navapp.LocationManager.DisplayLocationResultListener} must implement a callback to receive the user
 * selection for driving immediately to the location.
 *
 * <pre>
 * <code>
 * private void displayLocationForResultExample(NavAppClient navAppClient, Routeable locationToDisplay) {
 *      //First get the LocationManager through the NavAppClient
 *      LocationManager locationManager = navAppClient.getLocationManager();
 *      //now display a location
 *      locationManager.displayLocationForResult(locationToDisplay, "Label",
 *              "Description", new LocationManager.DisplayLocationResultListener() {
 *          &#064;Override
 *          public void onLocationNotFound() {
 *              //the location could not be found
 *          }
 *
 *          &#064;Override
 *          public void onFinished(LocationManager.DisplayLocationFinishedResult result) {
 *              if(result == DRIVE) {
 *                  //start navigating to the location
 *              } else {
 *                  //just show the displayed location and do not navigate.
 *              }
 *          }
 *      });
 * }
 * </code>
 * </pre>
 *
 */
public interface LocationManager {
    /**
     * Result of displayLocation: whether NavApp could find the given routeable and show it.
     */
    public static enum DisplayLocationResult {
        /**
         * The location is shown. Label and description are shown as well when they are not null,
         * not too long and the screen layout renders them.
         */
        LOCATION_OK,
        /**
         * NavApp could not find the given routeable.
         */
        LOCATION_NOT_FOUND
    }

    /**
     * Callback for both displayLocation overloads, with or without a description.
     */
    public interface DisplayLocationListener extends Callback {
        /**
         * Receives a single result for the displayLocation request.
         */
        public void onDisplayLocationResult(DisplayLocationResult result);
    }

    /**
     * The user's choice after displayLocationForResult has shown a location.
     */
    public static enum DisplayLocationFinishedResult {
        /**
         * The user did not choose to drive; the location stays only displayed.
         */
        CANCEL,
        /**
         * The user chose to drive to the location immediately, so the caller starts navigating
         * there.
         */
        DRIVE
    }

    /**
     * Listener for displayLocationForResult. A location that is not found has its own method here
     * instead of an enum value, so onFinished only reports the choice for a location that was
     * found.
     */
    public interface DisplayLocationResultListener extends Callback {
        /**
         * Called when the location could not be found, in place of onFinished.
         */
        public void onLocationNotFound();

        /**
         * Called once the user has chosen; the result says whether to drive to the location.
         */
        public void onFinished(DisplayLocationFinishedResult finishedResult);
    }

    /**
     * Request that a Routeable is displayed in NavApp.
     *
     * @param routeable      Reference to the routeable, POI, or position that should be displayed
     * @param label          Title text shown on screen for this location.
     *                       Will only be rendered on some screen layouts. Note that this String
     *                       may be dropped if it's too long.
     * @param description    Description text shown on screen for this location.
     *                       Will only be rendered on some screen layouts. Note that this String
     *                       may be dropped if it's too long.
     * @param displayLocationlistener called back with the display result
     */
    @ApiType(ApiType.Type.ONESHOT)
    public void displayLocation(Routeable routeable, String label, String description, DisplayLocationListener displayLocationlistener);

    /**
     * Request that a Routeable is displayed in NavApp.
     *
     * @param routeable      Reference to the routeable, POI, or position that should be displayed
     * @param label          Title text shown on screen for this location.
     *                       Will only be rendered on some screen layouts. Note that this String
     *                       may be dropped if it's too long.
     * @param displayLocationlistener called back with the display result
     */
    @ApiType(ApiType.Type.ONESHOT)
    public void displayLocation(Routeable routeable, String label, DisplayLocationListener displayLocationlistener);

    /**
     * Request that a Routeable is displayed in NavApp.
     *
     * @param routeable      Reference to the routeable, POI, or position that should be displayed
     * @param label          Title text shown on screen for this location.
     *                       Will only be rendered on some screen layouts. Note that this String
     *                       may be dropped if it's too long.
     * @param displayLocationResultListener called back with the user's choice
     * @param description    Description text shown on screen for this location.
     *                       Will only be rendered on some screen layouts. Note that this String
     *                       may be dropped if it's too long.
     */
    @ApiType(ApiType.Type.ONESHOT)
    public void displayLocationForResult(Routeable routeable, String label, String description, DisplayLocationResultListener displayLocationResultListener);

    /**
     * Get current location
     *
     * @param listener called back with the current location
     */

    @ApiType(ApiType.Type.ONESHOT)
    public void getCurrentLocation(Routeable.Listener listener);

    /**
     * Register Routeable listener for update on current location once gps has been found.
     *
     * @param listener called back on location changes
     */
    @ApiType(ApiType.Type.REGISTER)
    public void registerCurrentLocationListener(Routeable.Listener listener);

    /**
     * Unregister current location listener
     * @param listener the listener to unregister
     */
    @ApiType(ApiType.Type.UNREGISTER)
    public void unregisterCurrentLocationListener(Routeable.Listener listener);
}
