package com.obsatro.navapp;

import android.content.Context;

import com.obsatro.navapp.internals.NavAppClientImpl;

import java.lang.reflect.InvocationTargetException;

/**
 * The NavAppClient is the basis for using the NavApp SDK.
 * <p>
 * The NavAppClient class is the central class of the SDK; first it needs to be setup by calling the static {@link NavAppClient.Factory#make(Context, ErrorCallback)} method.
 * The initializing of the NavAppClient could fail, e.g. when it cannot set up a connection with NavApp.
 * Following this, one of the different managers inside the NavAppClient class can be used.
 * <p>
 * Once a manager has been obtained, call it's methods on the {@link Looper} thread, e.g. the {@link Looper#getMainLooper() mainLooper}.
 * Calling methods on different {@link Looper} threads gives undefined results.
 * <pre><code>
 * //initialize the NavAppClient SDK
 * NavAppClient navAppClient = NavAppClient.Factory.make(context, new ErrorCallback() {
 *          &#064;Override
 *          public void onError(Error error) {
 *              //an error occurred. The error could e.g. happen if NavApp is not installed on the device, or when it encounters
 *              //an internal error.
 *          }
 *      });
 *
 * //call methods on the NavAppClient
 * LocationManager locationManager = navAppClient.getLocationManager();
 * //get the current location
 * locationManager.getCurrentLocation(new Routeable.Listener() {
 *      &#064;Override
 *      public void onRoutable(Routeable routeable) {
 *          //the current location for the user is received
 *      }
 *      });
 * </code></pre>
 *
 * At the end of the {@link android.app.Activity#onPause onPause} method, the {@link #close()} method of the NavAppClient class must be called
 * to perform proper resource cleanup.
 *
 * @see LocationManager
 * @see GuidanceManager
 * @see TripManager
 * @see SoundManager
 * @see TripEventManager
 * @see MapRegionManager
 */
public interface NavAppClient {
    /**
     * Action for intent which can launch the NavApp
     */
    public static final String ACTION_LAUNCH_NAVAPP = "com.obsatro.navapp.ACTION_LAUNCH_NAVAPP";

    /**
     * Extra key to send with action launchNavApp, which is a boolean that defines if a refresh of the root is needed or not
     */
    public static final String EXTRA_KEY_REFRESH_ROOT = "com.obsatro.navui.REFRESH_ROOT";

    /**
     * Action for intent which can launch the NavApp and jump to the root (usually the map view).
     * Note that you need the ACCESS_NAVAPP_ROOT permission in your manifest to use this intent. 
     */
    public static final String ACTION_LAUNCH_NAVAPP_ROOT = "com.obsatro.navapp.ACTION_LAUNCH_NAVAPP_ROOT";


    /**
     * Factory class for creating a NavAppClient.
     */
    public static class Factory {
        /**
         * Parameter types of the implementation constructor. getConstructor matches only a public
         * constructor with exactly these declared types, in this order.
         */
        private static final Class<?>[] CONSTRUCTOR_SIG = {Context.class, ErrorCallback.class};

        /**
         * Prevent instantiation
         */
        private Factory() {
            // no instantiation needed
            throw new AssertionError();
        }

        /**
         * Instantiate a client handle for communication with NavApp.
         *
         * @param context  Android context
         * @param listener Callback to receive results
         * @throws RuntimeException When a NavAppClient implementation cannot be found or created
         * @throws IllegalArgumentException When either parameter is null
         * @return a valid NavAppClient handle
         */
        @SuppressWarnings("unchecked")
        public static <T extends NavAppClient> T make(Context context, ErrorCallback listener)
        {
            // These checks run before the reflective call and outside the try, so the caller gets
            // a plain IllegalArgumentException here, not one wrapped in RuntimeException.
            if (context == null) {
                throw new IllegalArgumentException("Context is null");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Listener is null");
            }

            // The implementation is created through reflection, and the result is cast unchecked
            // to the caller's T. If T is not a supertype of the implementation, the
            // ClassCastException appears at the caller's assignment, not inside this method.
            try {
                return (T) Class.forName(NavAppClientImpl.class.getName()).getConstructor(CONSTRUCTOR_SIG).newInstance(
                        context, listener);
            } catch (final ClassNotFoundException e) {
                // The implementation class could not be loaded at run time.
                throw new RuntimeException(
                        "Can't find an implementation for the NavAppClient interface", e);
            } catch (final NoSuchMethodException e) {
                // The implementation has no public constructor taking exactly (Context,
                // ErrorCallback).
                throw new RuntimeException(
                        "Can't find a valid constuctor for the NavAppClient implementation", e);
            } catch (final IllegalArgumentException e) {
                // Only an IllegalArgumentException raised by newInstance reaches this catch, for
                // example when the arguments do not fit the constructor found.
                throw new RuntimeException(
                        "Invalid arguments for the NavAppClient - library mismatch?", e);
            } catch (final InstantiationException e) {
                // Raised by newInstance when the class cannot be instantiated, for example because
                // it is abstract.
                throw new RuntimeException("Can't create the NavAppClient", e);
            } catch (final IllegalAccessException e) {
                // The constructor was found but is not accessible from here.
                throw new RuntimeException("Can't access NavAppClient constructor", e);
            } catch (final InvocationTargetException e) {
                // The implementation constructor itself threw. The original error is the cause of
                // e and is kept as the cause of the new exception; the message points to NavApp
                // being absent as one likely reason.
                throw new RuntimeException("Failed creating the NavAppClient - is NavApp installed?",
                        e);
            }
        }
    }

    /**
     * Returns the api for trip management, e.g. to create, calculate, or cancel a route
     *
     * @see TripManager
     */
    public TripManager getTripManager();

    /**
     * Returns the api to manage geo codes.
     */
    public GeoCoder getGeoCoder();

    /**
     * Returns the api for receiving notifications and guidance
     *
     * @see GuidanceManager
     */
    public GuidanceManager getGuidanceManager();

    /**
     * Returns the api for updating the sound of the application.
     */
    public SoundManager getSoundManager();

    /**
     * Returns the api for notification of trip related events, e.g. navigation start.
     */
    public TripEventManager getTripEventManager();

    /**
     * Returns the api related to the map region information, e.g. it neighbours.
     */
    public MapRegionManager getMapRegionManager();

    /**
     * Returns the api for obtaining Bitmaps, attached to specific types of information.
     *
     * @see AssetManager
     */
    public AssetManager getAssetManager();

    /**
     * Returns the api related to locations
     *
     * @see LocationManager
     */
    public LocationManager getLocationManager();

    /**
     * Returns the api for controlling the trip demo.
     */
    public TripDemo getTripDemo();

    /**
     * Returns the debug functionality of NavApp.
     *
     * This functionality is specifically focused towards developers that wants to see
     * NavApp in action without actually driving.
     */
    public Debug getDebug();

    /**
     * Interface for accessing the speech recognition functionality
     */
    public SpeechRecognitionManager getSpeechRecognitionManager();

    /**
     * Returns the api for accessing ViewHost features, such as hiding NavApp
     */
    public ViewHostStateManager getViewHostStateManager();

    /**
     * Get the generic utils interface
     */
    public Utils getUtils();

    /**
     * Gets the NavAppClients manager to manage stored locations
     * @return the manager interface for stored locations
     */
    public StoredLocationManager getStoredLocationManager();

    /**
     * Get the AvoidRoadTypeSettingsManager
     */
    public AvoidRoadTypeSettingsManager getAvoidRoadTypeSettingsManager();
    
    /**
     * Creates an empty {@link Track}.
     *
     * @see Track
     */
    public Track makeTrack();

    /**
     * Creates an empty {@link Polyline}.
     */
    public Polyline makePolyline();

    /**
     * Returns an empty {@link TripCriteria}.
     *
     * TripCriteria is needed when creating a Trip through a {@link TripParameters} object. 
     */
    public TripCriteria makeTripCriteria();

    /**
     * Returns an empty {@link AvoidRoadTypeSettingsManager.AvoidRoadTypeSettingsInfo}.
     */
    public AvoidRoadTypeSettingsManager.AvoidRoadTypeSettingsInfo makeAvoidRoadTypeSettings();

    /**
     * Create an empty {@link SearchAddress} object.
     * Will be filled with correct values by NavApp. 
     *
     * @see Address
     */
    public SearchAddress makeSearchAddress();

    /**
     * Makes an empty MapRegionInfo.
     */
    public MapRegionInfo makeMapRegionInfo();

    /**
     * Construct a RecentRouteable, which filled with some fields is used in the RecentRouteable list in NavApp. 
     * @param latitude the latitude of the routeable (the exact location)
     * @param longitude the longitude of the routeable (the exact location)
     * @param searchAddress the address that was used to search for the routeable, i.e. a string.
     */
    public RecentRouteable makeRecentRouteable(double latitude, double longitude, String searchAddress);
    
    /**
     * Make a FavoriteRouteable, which filled with some fields is used in the favorites list in NavApp. 
     */
    public FavoriteRouteable makeFavoriteRouteable(double latitude, double longitude, String searchAddress);

    /**
     * Make a new Routeable of the Routeable-class which has an searchAddress with filled fields, and an address; the latter unpopulated.
     * 
     * @param latitude the latitude for the (destination) position
     * @param longitude the longitude for the (destination) position. A precision of 6 digits after the dot should be used.
     * @param address the address for the (destination) position
     */
    public Routeable makeRouteable(double latitude, double longitude, SearchAddress address);

    /**
     * Make a new Routeable with just a latitude, longitude, no searchAddress or address.
     *
     * @param latitude the latitude for the (destination) position
     * @param longitude the longitude for the (destination) position
     */
    public Routeable makeRouteable(double latitude, double longitude);

    /**
     * Make a Routeable which is filled with a latitude, longitude, and a search address.
     * @param latitude the latitude of the routeable, i.e. the exact location
     * @param longitude the longitude of the routeable, i.e. the exact location
     * @param searchAddress the address that was used to search for the routeable, i.e. a string.
     *
     * @deprecated use makeRouteable(double, double, SearchAddress) instead
     */
    @Deprecated
    public Routeable makeRouteable(double latitude, double longitude, String searchAddress);

    /**
     * Make a VehicleStatus object.
     */
    public VehicleStatus makeVehicleStatus();

    /**
     * Get an empty Network Type object from navapp. 
     *
     * @return newly created network type.
     */
    public NDSMapUpdateNetworkType makeNetworkType();

    /**
     * Create an empty VehicleProfile object.
     *
     * @return a fresh and empty VehicleProfile object.
     */
    public VehicleProfile makeVehicleProfile();

    /**
     * Make an empty {@link PolylineTripCriteria}.
     */
    public PolylineTripCriteria makePolylineTripCriteria();

    /**
     * Make a {@link TripParameterBuilder} for building {@link TripParameters}.
     */
    public TripParameterBuilder makeTripParameterBuilder();

    /**
     * Returns an empty {@link DangerousCargoInfo.HazardousMaterials}.
     *
     * An instance of HazardousMaterials can be set as {@link VehicleProfile.Attributes#VEHICLE_HAZMAT}
     * before setting the VehicleProfile to navapp.
     * 
     * In addition, a HazardousMaterials instance can be passed to 
     * {@link Utils#getValidAdrCodes(com.obsatro.navapp.DangerousCargoInfo.HazardousMaterials, com.obsatro.navapp.DangerousCargoInfo.Listener) }
     */
    public DangerousCargoInfo.HazardousMaterials makeDangerousCargoHazardousMaterials();

    /**
     * Creates a {@link SpeechRecognitionManager.SpeechRecognitionResultInfo}.
     * Can be used as input to
     * {@link SpeechRecognitionManager#getLocations(com.obsatro.navapp.SpeechRecognitionManager.LocationInfo, com.obsatro.navapp.SpeechRecognitionManager.SpeechRecognitionResultInfo, com.obsatro.navapp.Routeable.ListListener)}.
     */
    public SpeechRecognitionManager.SpeechRecognitionResultInfo makeSpeechResult(long city_asr_id, long street_asr_id, String housenumber);

    /**
     * Closes the client and releases its resources.
     */
    public void close();
}
