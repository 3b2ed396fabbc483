/*
 * Builds the data objects that the navigation client exchanges with the service. Each object is a
 * dynamic proxy backed by its own DataObjectInvocationHandler, and a factory fills it by passing
 * values to the handler's setter under the name of the getter that should expose them. Most
 * factories fill the handler first and then create the proxy. The attach helpers and
 * makeSpeechResult instead work on an existing proxy, either by looking up its handler or by
 * calling its attribute setters. Integer micro-degree inputs are converted to degrees before being
 * stored.
 */
package com.obsatro.navapp.internals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obsatro.navapp.Address;
import com.obsatro.navapp.AvoidRoadTypeSettingsManager;
import com.obsatro.navapp.BitmapAsset;
import com.obsatro.navapp.Build;
import com.obsatro.navapp.CurrentSpeedLimit;
import com.obsatro.navapp.DangerousCargoInfo;
import com.obsatro.navapp.DistantSpeedLimit;
import com.obsatro.navapp.FavoriteRouteable;
import com.obsatro.navapp.Intersection;
import com.obsatro.navapp.MapRegionInfo;
import com.obsatro.navapp.NDSMapUpdateNetworkType;
import com.obsatro.navapp.Polyline;
import com.obsatro.navapp.PolylineTripCriteria;
import com.obsatro.navapp.RecentRouteable;
import com.obsatro.navapp.Routeable;
import com.obsatro.navapp.SearchAddress;
import com.obsatro.navapp.SpeechRecognitionManager;
import com.obsatro.navapp.Track;
import com.obsatro.navapp.TripCriteria;
import com.obsatro.navapp.TripParameterBuilder;
import com.obsatro.navapp.TripParameters;
import com.obsatro.navapp.TripWaypointInfo;
import com.obsatro.navapp.VehicleProfile;
import com.obsatro.navapp.VehicleStatus;
import com.obsatro.navui.api.util.Log;

import java.lang.reflect.Proxy;

import org.json.JSONException;
import org.json.JSONObject;

public final class NavAppClientUtils {
    private static final String TAG = "NavAppClientUtils";
    /**
     * Scale between degrees and micro-degrees. Plus or minus 180 degrees becomes plus or minus
     * 180,000,000, well within int range.
     */
    private static final int MICRO_DEGREES_PER_DEGREE = 1000000;

    private NavAppClientUtils() {
    }

    /**
     * Finds the handler behind an existing data-object proxy and records the address under
     * getAddress. The destination must be a proxy built with a DataObjectInvocationHandler:
     * Proxy.getInvocationHandler throws IllegalArgumentException for a non-proxy, and the cast
     * fails for a proxy with another handler. A null address is passed through as is.
     */
    public static void addAddressToRouteableFromAddress(final Address address,
            final Routeable destination, int apiLevel) {
        final DataObjectInvocationHandler dataObjectInvocationHandler =
                (DataObjectInvocationHandler) Proxy.getInvocationHandler(destination);
        dataObjectInvocationHandler.setter("getAddress", address);
    }

    /**
     * Records the name under getName on an existing proxy, with the same proxy requirement as
     * addAddressToRouteableFromAddress. The recent-routeable factories also pass RecentRouteable
     * objects here, which compiles only because RecentRouteable is assignable to
     * FavoriteRouteable.
     */
    public static void addNameToFavoriteRouteableFromString(final String name,
            final FavoriteRouteable favoriteRouteable, int apiLevel) {
        final DataObjectInvocationHandler dataObjectInvocationHandler =
                (DataObjectInvocationHandler) Proxy.getInvocationHandler(favoriteRouteable);
        dataObjectInvocationHandler.setter("getName", name);
    }

    /**
     * Generic factory for objects that start empty: it makes a handler at this build's API level,
     * gives it a new uid and returns its proxy. T is not checked against iFace, so a caller that
     * assigns the result to the wrong type gets a ClassCastException at that assignment. Apart
     * from makeSpeechResult, the other factories in this class add no uid.
     */
    @SuppressWarnings("unchecked")
    public static <T> T create(final Class<?> iFace) {
        final DataObjectInvocationHandler handler =
                new DataObjectInvocationHandler(iFace, Build.Version.API_LEVEL);
        ReflectionUtils.addNewUidToDataObject(handler);
        return (T) handler.createProxyInstance();
    }

    /**
     * Converts a SearchAddress into an Address data object whose getAddress returns a JSONObject
     * keyed by house_number, street, postal_code, city and country_code. Returns null for a null
     * input or when building the JSON fails, and callers attach that null as the address.
     */
    private static Address createAddressFromSearchAddress(final SearchAddress searchAddress,
            int apiLevel) {

        if (searchAddress == null) {
            return null;
        }

        final DataObjectInvocationHandler dataObjectInvocationHandler =
                new DataObjectInvocationHandler(Address.class, apiLevel);

        final JSONObject address = new JSONObject();

        final String houseNumber =
                searchAddress.getAttributeString("HOUSE_NUMBER");
        final String street = searchAddress.getAttributeString("STREET");
        final String postalCode =
                searchAddress.getAttributeString("POSTAL_CODE");
        final String city = searchAddress.getAttributeString("CITY");
        final String countryCode =
                searchAddress.getAttributeString("COUNTRY_CODE");

        try {
            // An empty house number is left out of the address
            if (houseNumber == null || houseNumber.isEmpty()) {
                address.put("house_number", null);
            } else {
                address.put("house_number", houseNumber);
            }
            // org.json's put removes the key when the value is null, so a missing street, postal
            // code, city or country code is also absent from the JSON rather than stored as null.
            address.put("street", street);
            address.put("postal_code", postalCode);
            address.put("city", city);
            address.put("country_code", countryCode);
        } catch (JSONException e) {
            Log.e(TAG, "createAddressFromSearchAddress failed", e);
            return null;
        }

        // The whole JSON object is stored under getAddress of the new Address proxy; the
        // individual fields are not set on getters of their own.
        dataObjectInvocationHandler.setter("getAddress", address);
        return (Address) dataObjectInvocationHandler.createProxyInstance();
    }

    private static double degreeFromMicroDegree(int value) {
        // The double cast avoids integer division: 52370215 gives 52.370215, where int division
        // would give 52.
        return (double) value / MICRO_DEGREES_PER_DEGREE;
    }

    public static int microDegreeFromDegree(double value) {
        // Narrowing truncates toward zero, so 52.3702159 becomes 52370215 and -4.8952159 becomes
        // -4895215. By Java's rules NaN becomes 0, and values outside int range clamp to
        // Integer.MIN_VALUE or Integer.MAX_VALUE.
        return (int) (value * MICRO_DEGREES_PER_DEGREE);
    }

    /**
     * This and every other no-argument make* method in this class, except
     * makeTripParameterBuilder, go through create(), so each result carries a new uid.
     */
    public static AvoidRoadTypeSettingsManager.AvoidRoadTypeSettingsInfo makeAvoidRoadTypeSettings() {
        return create(AvoidRoadTypeSettingsManager.AvoidRoadTypeSettingsInfo.class);
    }

    /**
     * toBitmap later decodes whatever getData returns for this asset.
     */
    public static BitmapAsset makeBitmapAsset(byte[] data) {
        final DataObjectInvocationHandler dataObjectInvocationHandler =
                new DataObjectInvocationHandler(BitmapAsset.class, Build.Version.API_LEVEL);
        dataObjectInvocationHandler.setter("getData", data);
        return (BitmapAsset) dataObjectInvocationHandler.createProxyInstance();
    }

    /**
     * Neither value is range-checked. Both go straight to the handler, and no uid is added.
     */
    public static CurrentSpeedLimit makeCurrentSpeedLimit(int speedLimitInMetersPerHour,
            boolean isUnLimitedSpeedLimit) {
        final DataObjectInvocationHandler dataObjectInvocationHandler =
                new DataObjectInvocationHandler(CurrentSpeedLimit.class,
                        Build.Version.API_LEVEL);
        dataObjectInvocationHandler.setter("getSpeedLimitInMetersPerHour", speedLimitInMetersPerHour);
        dataObjectInvocationHandler.setter("getIsUnLimitedSpeedLimit", isUnLimitedSpeedLimit);
        return (CurrentSpeedLimit) dataObjectInvocationHandler.createProxyInstance();
    }

    public static DangerousCargoInfo.AdrCode makeDangerousCargoAdrCode() {
        return create(DangerousCargoInfo.AdrCode.class);
    }

    public static DangerousCargoInfo.HazardousMaterials makeDangerousCargoHazardousMaterials() {
        return create(DangerousCargoInfo.HazardousMaterials.class);
    }

    /**
     * Same pattern as makeCurrentSpeedLimit, with the caller-supplied uuid under getUUID and the
     * offset under getOffsetInMeters.
     */
    public static DistantSpeedLimit makeDistantSpeedLimit(String uuid,
            int speedLimitInMetersPerHour, int offsetInMeters, boolean isUnLimitedSpeedLimit) {
        final DataObjectInvocationHandler dataObjectInvocationHandler =
                new DataObjectInvocationHandler(DistantSpeedLimit.class,
                        Build.Version.API_LEVEL);
        dataObjectInvocationHandler.setter("getUUID", uuid);
        dataObjectInvocationHandler.setter("getSpeedLimitInMetersPerHour", speedLimitInMetersPerHour);
        dataObjectInvocationHandler.setter("getOffsetInMeters", offsetInMeters);
        dataObjectInvocationHandler.setter("getIsUnLimitedSpeedLimit", isUnLimitedSpeedLimit);
        return (DistantSpeedLimit) dataObjectInvocationHandler.createProxyInstance();
    }

    /**
     * Coordinates arrive in micro-degrees and are stored in degrees. The proxy must exist before
     * the address and name are attached, because both helpers find the handler through the proxy.
     * Afterwards that one handler holds latitude, longitude, address and name.
     */
    public static FavoriteRouteable makeFavoriteRouteable(int latitude, int longitude,
            final Address address, final String name, int apiLevel) {
        final DataObjectInvocationHandler handler =
                new DataObjectInvocationHandler(FavoriteRouteable.class, apiLevel);
        handler.setter("getLatitude", degreeFromMicroDegree(latitude));
        handler.setter("getLongitude", degreeFromMicroDegree(longitude));
        final FavoriteRouteable favoriteRouteable = (FavoriteRouteable) handler.createProxyInstance();
        addAddressToRouteableFromAddress(address, favoriteRouteable, apiLevel);
        addNameToFavoriteRouteableFromString(name, favoriteRouteable, apiLevel);
        return favoriteRouteable;
    }

    /**
     * Stores the id, the distance under getDistanceInMeter, and the road class exactly as given.
     */
    public static Intersection makeIntersection(String intersectionId, int distToIntersection,
            int adminRoadClass) {
        final DataObjectInvocationHandler dataObjectInvocationHandler =
                new DataObjectInvocationHandler(Intersection.class, Build.Version.API_LEVEL);
        dataObjectInvocationHandler.setter("getId", intersectionId);
        dataObjectInvocationHandler.setter("getDistanceInMeter", distToIntersection);
        dataObjectInvocationHandler.setter("getAdminRoadClass", adminRoadClass);
        return (Intersection) dataObjectInvocationHandler.createProxyInstance();
    }

    public static MapRegionInfo makeMapRegionInfo() {
        return create(MapRegionInfo.class);
    }

    public static NDSMapUpdateNetworkType makeNetworkType() {
        return create(NDSMapUpdateNetworkType.class);
    }

    public static Polyline makePolyline() {
        return create(Polyline.class);
    }

    public static PolylineTripCriteria makePolylineTripCriteria() {
        return create(PolylineTripCriteria.class);
    }

    /**
     * Same steps as the FavoriteRouteable overload that takes an Address, applied to a
     * RecentRouteable; the name is attached through the favorite helper.
     */
    public static RecentRouteable makeRecentRouteable(int latitude, int longitude,
            final Address address, final String name, int apiLevel) {

        final DataObjectInvocationHandler handler =
        new DataObjectInvocationHandler(RecentRouteable.class, apiLevel);

        handler.setter("getLatitude", degreeFromMicroDegree(latitude));
        handler.setter("getLongitude", degreeFromMicroDegree(longitude));
        final RecentRouteable recentRouteable = (RecentRouteable) handler.createProxyInstance();

        addAddressToRouteableFromAddress(address, recentRouteable, apiLevel);
        addNameToFavoriteRouteableFromString(name, recentRouteable, apiLevel);

        return recentRouteable;
    }

    /**
     * Stores the degrees exactly as given, with no micro-degree round trip; NavAppClientImpl
     * reaches it through package access.
     */
    static Routeable makeRouteable(double latitude, double longitude,
            int apiLevel) {
        final DataObjectInvocationHandler dataObjectInvocationHandler =
                new DataObjectInvocationHandler(Routeable.class, apiLevel);
        dataObjectInvocationHandler.setter("getLatitude", latitude);
        dataObjectInvocationHandler.setter("getLongitude", longitude);
        return (Routeable) dataObjectInvocationHandler.createProxyInstance();
    }

    /**
     * Micro-degree variant: 48858400 and 2294500 become 48.8584 and 2.2945 degrees.
     */
    public static Routeable makeRouteableFromMicroDegrees(int latitude, int longitude,
            int apiLevel) {
        final DataObjectInvocationHandler dataObjectInvocationHandler =
                new DataObjectInvocationHandler(Routeable.class, apiLevel);
        dataObjectInvocationHandler.setter("getLatitude", degreeFromMicroDegree(latitude));
        dataObjectInvocationHandler.setter("getLongitude", degreeFromMicroDegree(longitude));
        return (Routeable) dataObjectInvocationHandler.createProxyInstance();
    }

    public static SearchAddress makeSearchAddress() {
        return create(SearchAddress.class);
    }

    /**
     * Unlike the other factories, the values are set after the proxy exists, through its own
     * setAttributeLong and setAttributeString calls, which reach the handler as proxy invocations.
     * The uid is added before the proxy is created, as in create().
     */
    public static SpeechRecognitionManager.SpeechRecognitionResultInfo makeSpeechResult(
            long cityAsrId, long streetAsrId, String houseNumber) {
        final DataObjectInvocationHandler dataObjectInvocationHandler =
                new DataObjectInvocationHandler(SpeechRecognitionManager.SpeechRecognitionResultInfo.class,
                        Build.Version.API_LEVEL);

        ReflectionUtils.addNewUidToDataObject(dataObjectInvocationHandler);
        final SpeechRecognitionManager.SpeechRecognitionResultInfo speechRecognitionResult =
                (SpeechRecognitionManager.SpeechRecognitionResultInfo) dataObjectInvocationHandler.createProxyInstance();

        speechRecognitionResult.setAttributeLong("CITY_ASR_ID", cityAsrId);
        speechRecognitionResult.setAttributeLong("STREET_ASR_ID", streetAsrId);
        speechRecognitionResult.setAttributeString("HOUSE_NUMBER", houseNumber);
        return speechRecognitionResult;
    }

    public static Track makeTrack() {
        return create(Track.class);
    }

    public static TripCriteria makeTripCriteria() {
        return create(TripCriteria.class);
    }

    /**
     * Returns a new concrete TripParameterBuilderImpl rather than a handler-backed proxy, so the
     * proxy-based attach helpers above cannot be used on it.
     */
    public static TripParameterBuilder makeTripParameterBuilder() {
        return new TripParameterBuilderImpl();
    }

    public static TripParameters makeTripParameters() {
        return create(TripParameters.class);
    }

    public static TripWaypointInfo makeTripWaypointInfo() {
        return create(TripWaypointInfo.class);
    }

    public static VehicleProfile makeVehicleProfile() {
        return create(VehicleProfile.class);
    }

    public static VehicleStatus makeVehicleStatus() {
        return create(VehicleStatus.class);
    }

    /**
     * BitmapFactory returns null when the bytes are not a decodable image. A null asset, or a null
     * array from getData, throws NullPointerException here.
     */
    public static Bitmap toBitmap(final BitmapAsset bitmapAsset) {
        final byte[] bytes = bitmapAsset.getData();
        return BitmapFactory.decodeByteArray(bytes,  0,  bytes.length);
    }

    /**
     * The String is stored under getSearchAddress as is and is not turned into an Address; compare
     * the SearchAddress overload below.
     */
    static Routeable makeRouteable(double latitude, double longitude,
            final String searchAddress, int apiLevel) {
        final DataObjectInvocationHandler dataObjectInvocationHandler =
                new DataObjectInvocationHandler(Routeable.class, apiLevel);
        dataObjectInvocationHandler.setter("getLatitude", latitude);
        dataObjectInvocationHandler.setter("getLongitude", longitude);
        dataObjectInvocationHandler.setter("getSearchAddress", searchAddress);
        return (Routeable) dataObjectInvocationHandler.createProxyInstance();
    }

    /**
     * Like the overload that takes an Address, but it sets only the coordinates and the name;
     * getAddress is never set by this factory.
     */
    public static FavoriteRouteable makeFavoriteRouteable(int latitude, int longitude,
            final String name, int apiLevel) {
        final DataObjectInvocationHandler dataObjectInvocationHandler =
                new DataObjectInvocationHandler(FavoriteRouteable.class, apiLevel);
        dataObjectInvocationHandler.setter("getLatitude",
            NavAppClientUtils.degreeFromMicroDegree(latitude));
        dataObjectInvocationHandler.setter("getLongitude",
            NavAppClientUtils.degreeFromMicroDegree(longitude));
        final FavoriteRouteable favoriteRouteable = (FavoriteRouteable) dataObjectInvocationHandler
                .createProxyInstance();
        NavAppClientUtils.addNameToFavoriteRouteableFromString(name, favoriteRouteable, apiLevel);
        return favoriteRouteable;
    }

    /**
     * RecentRouteable counterpart of the overload above: coordinates and name only, with no
     * address.
     */
    public static RecentRouteable makeRecentRouteable(int latitude, int longitude,
            final String name, int apiLevel) {
        final DataObjectInvocationHandler dataObjectInvocationHandler =
                new DataObjectInvocationHandler(RecentRouteable.class, apiLevel);
        dataObjectInvocationHandler.setter("getLatitude",
            NavAppClientUtils.degreeFromMicroDegree(latitude));
        dataObjectInvocationHandler.setter("getLongitude",
            NavAppClientUtils.degreeFromMicroDegree(longitude));
        final RecentRouteable recentRouteable = (RecentRouteable) dataObjectInvocationHandler
                .createProxyInstance();
        NavAppClientUtils.addNameToFavoriteRouteableFromString(name, recentRouteable, apiLevel);
        return recentRouteable;
    }

    /**
     * The SearchAddress is turned into an Address via createAddressFromSearchAddress before being
     * attached. When that returns null, because the input was null or the JSON failed, the
     * routeable is still built and a null address is recorded.
     */
    static Routeable makeRouteable(double latitude, double longitude,
            SearchAddress address, int apiLevel) {

        final DataObjectInvocationHandler dataObjectInvocationHandler =
                new DataObjectInvocationHandler(Routeable.class, apiLevel);
        dataObjectInvocationHandler.setter("getLatitude", latitude);
        dataObjectInvocationHandler.setter("getLongitude", longitude);

        final Address addressObject = createAddressFromSearchAddress(address, apiLevel);
        final Routeable routeable =
                (Routeable) dataObjectInvocationHandler.createProxyInstance();
        addAddressToRouteableFromAddress(addressObject, routeable, apiLevel);

        return routeable;
    }
}
