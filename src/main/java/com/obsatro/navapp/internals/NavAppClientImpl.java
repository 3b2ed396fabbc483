/*
 * Gives callers one entry point to the navigation service. Each manager it hands out is a dynamic
 * proxy, and all of those proxies forward their calls to one ClientInvocationHandler built from
 * the context and error callback. The constructor builds that handler first and then one proxy per
 * manager interface. The getters return those same instances, and close() is passed on to the
 * shared handler. The make* methods build fresh data objects through NavAppClientUtils, and the
 * Routeable variants are stamped with this build's API level.
 */
package com.obsatro.navapp.internals;

import android.content.Context;

import com.obsatro.navapp.AssetManager;
import com.obsatro.navapp.AvoidRoadTypeSettingsManager;
import com.obsatro.navapp.Build;
import com.obsatro.navapp.DangerousCargoInfo;
import com.obsatro.navapp.Debug;
import com.obsatro.navapp.ErrorCallback;
import com.obsatro.navapp.FavoriteRouteable;
import com.obsatro.navapp.GeoCoder;
import com.obsatro.navapp.GuidanceManager;
import com.obsatro.navapp.LocationManager;
import com.obsatro.navapp.MapRegionInfo;
import com.obsatro.navapp.MapRegionManager;
import com.obsatro.navapp.NDSMapUpdateNetworkType;
import com.obsatro.navapp.NavAppClient;
import com.obsatro.navapp.Polyline;
import com.obsatro.navapp.PolylineTripCriteria;
import com.obsatro.navapp.RecentRouteable;
import com.obsatro.navapp.Routeable;
import com.obsatro.navapp.SearchAddress;
import com.obsatro.navapp.SoundManager;
import com.obsatro.navapp.SpeechRecognitionManager;
import com.obsatro.navapp.StoredLocationManager;
import com.obsatro.navapp.Track;
import com.obsatro.navapp.TripCriteria;
import com.obsatro.navapp.TripDemo;
import com.obsatro.navapp.TripEventManager;
import com.obsatro.navapp.TripManager;
import com.obsatro.navapp.TripParameterBuilder;
import com.obsatro.navapp.Utils;
import com.obsatro.navapp.VehicleProfile;
import com.obsatro.navapp.VehicleStatus;
import com.obsatro.navapp.ViewHostStateManager;
import com.obsatro.navui.api.util.Log;
import com.obsatro.navui.api.util.LogUtils;

import java.lang.reflect.Proxy;

public class NavAppClientImpl implements NavAppClient {

    private final AssetManager mAssetManager;
    private final AvoidRoadTypeSettingsManager mAvoidRoadTypeSettingsManager;
    private final Utils mUtils;
    /**
     * Shared by all fifteen manager proxies created in the constructor; it is created once and
     * never replaced.
     */
    private final ClientInvocationHandler mClientInvocationHandler;
    private final Debug mDebug;
    private final GeoCoder mGeoCoder;
    private final GuidanceManager mGuidanceManager;
    private final LocationManager mLocationManager;
    private final MapRegionManager mMapRegionManager;
    private final SoundManager mSoundManager;
    private final SpeechRecognitionManager mSpeechRecognitionManager;
    private final StoredLocationManager mStoredLocationManager;
    private final TripDemo mTripDemo;
    private final TripEventManager mTripEventManager;
    private final TripManager mTripManager;
    private final ViewHostStateManager mViewHostStateManager;

    private static final String TAG = "NavAppClientImpl";

    public NavAppClientImpl(Context context, ErrorCallback errorCallback) {
        if (Log.D) {
            Log.d(TAG, "constructor");
        }
        LogUtils.setupLogs();
        // Must be assigned before any createProxyInstance call, because that helper reads this
        // field, and a still-null handler would make Proxy.newProxyInstance throw a
        // NullPointerException.
        mClientInvocationHandler = new ClientInvocationHandler(context, errorCallback);
        // Every proxy forwards each call, with the invoked Method and its arguments, to the same
        // handler, so per-manager behaviour lives in that handler rather than here.
        mUtils = (Utils) createProxyInstance(Utils.class);
        mTripManager = (TripManager) createProxyInstance(TripManager.class);
        mLocationManager = (LocationManager) createProxyInstance(LocationManager.class);
        mStoredLocationManager = (StoredLocationManager) createProxyInstance(StoredLocationManager.class);
        mGeoCoder = (GeoCoder) createProxyInstance(GeoCoder.class);
        mTripEventManager = (TripEventManager) createProxyInstance(TripEventManager.class);
        mSoundManager = (SoundManager) createProxyInstance(SoundManager.class);
        mSpeechRecognitionManager = (SpeechRecognitionManager) createProxyInstance(SpeechRecognitionManager.class);
        mDebug = (Debug) createProxyInstance(Debug.class);
        mTripDemo = (TripDemo) createProxyInstance(TripDemo.class);
        mGuidanceManager = (GuidanceManager) createProxyInstance(GuidanceManager.class);
        mAssetManager = (AssetManager) createProxyInstance(AssetManager.class);
        mViewHostStateManager = (ViewHostStateManager) createProxyInstance(ViewHostStateManager.class);
        mAvoidRoadTypeSettingsManager = (AvoidRoadTypeSettingsManager) createProxyInstance(AvoidRoadTypeSettingsManager.class);
        mMapRegionManager = (MapRegionManager) createProxyInstance(MapRegionManager.class);
    }

    /**
     * Uses the interface's own class loader so the generated proxy class can see the interface.
     * The caller casts the Object to that same interface, which cannot fail because it is the
     * proxy's only interface.
     */
    private Object createProxyInstance(Class<?> iFace) {
        return Proxy.newProxyInstance(iFace.getClassLoader(),
                new Class<?>[] {iFace}, mClientInvocationHandler);
    }

    @Override
    public void close() {
        if (Log.D) {
            Log.d(TAG, "close");
        }
        // The manager fields are final, so references obtained earlier still point at their
        // proxies after close and still route to the now-closed handler.
        mClientInvocationHandler.close();
    }

    /**
     * Getters return the same proxy instance on every call; nothing is created lazily.
     */
    @Override
    public AssetManager getAssetManager() {
        return mAssetManager;
    }

    @Override
    public AvoidRoadTypeSettingsManager getAvoidRoadTypeSettingsManager() {
        return mAvoidRoadTypeSettingsManager;
    }

    @Override
    public Debug getDebug() {
        return mDebug;
    }

    @Override
    public GeoCoder getGeoCoder() {
        return mGeoCoder;
    }

    @Override
    public GuidanceManager getGuidanceManager() {
        return mGuidanceManager;
    }

    @Override
    public LocationManager getLocationManager() {
        return mLocationManager;
    }

    @Override
    public MapRegionManager getMapRegionManager() {
        return mMapRegionManager;
    }

    @Override
    public SoundManager getSoundManager() {
        return mSoundManager;
    }

    @Override
    public SpeechRecognitionManager getSpeechRecognitionManager() {
        return mSpeechRecognitionManager;
    }

    @Override
    public StoredLocationManager getStoredLocationManager() {
        return mStoredLocationManager;
    }

    @Override
    public TripDemo getTripDemo() {
        return mTripDemo;
    }

    @Override
    public TripEventManager getTripEventManager() {
        return mTripEventManager;
    }

    @Override
    public TripManager getTripManager() {
        return mTripManager;
    }

    @Override
    public Utils getUtils() {
        return mUtils;
    }

    @Override
    public ViewHostStateManager getViewHostStateManager() {
        return mViewHostStateManager;
    }

    /**
     * From here on, the factory methods build a new data object on each call through
     * NavAppClientUtils and use neither the manager proxies nor the handler.
     */
    @Override
    public AvoidRoadTypeSettingsManager.AvoidRoadTypeSettingsInfo makeAvoidRoadTypeSettings() {
        return NavAppClientUtils.makeAvoidRoadTypeSettings();
    }

    @Override
    public DangerousCargoInfo.HazardousMaterials makeDangerousCargoHazardousMaterials() {
        return NavAppClientUtils.makeDangerousCargoHazardousMaterials();
    }

    /**
     * Coordinates make a round trip through micro-degrees. 52.3702157 becomes the int 52370215
     * because the cast truncates toward zero, and the factory turns it back into 52.370215, so
     * digits beyond six decimal places are lost. This overload stores no address.
     */
    @Override
    public FavoriteRouteable makeFavoriteRouteable(double latitude, double longitude, String name) {
        return NavAppClientUtils.makeFavoriteRouteable(
            NavAppClientUtils.microDegreeFromDegree(latitude),
            NavAppClientUtils.microDegreeFromDegree(longitude),
            name,
            Build.Version.API_LEVEL);
    }

    @Override
    public MapRegionInfo makeMapRegionInfo() {
        return NavAppClientUtils.makeMapRegionInfo();
    }

    @Override
    public NDSMapUpdateNetworkType makeNetworkType() {
        return NavAppClientUtils.makeNetworkType();
    }

    @Override
    public Polyline makePolyline() {
        return NavAppClientUtils.makePolyline();
    }

    @Override
    public PolylineTripCriteria makePolylineTripCriteria() {
        return NavAppClientUtils.makePolylineTripCriteria();
    }

    /**
     * Same micro-degree round trip as makeFavoriteRouteable, so -4.8952159 is stored as -4.895215.
     */
    @Override
    public RecentRouteable makeRecentRouteable(double latitude, double longitude, String name) {
        return NavAppClientUtils.makeRecentRouteable(
            NavAppClientUtils.microDegreeFromDegree(latitude),
            NavAppClientUtils.microDegreeFromDegree(longitude),
            name,
            Build.Version.API_LEVEL);
    }

    /**
     * Unlike the favorite and recent factories, plain routeables keep the degrees exactly as
     * passed, with no micro-degree truncation.
     */
    @Override
    public Routeable makeRouteable(double latitude, double longitude) {
        return NavAppClientUtils.makeRouteable(latitude, longitude, Build.Version.API_LEVEL);
    }

    @Override
    public SearchAddress makeSearchAddress() {
        return NavAppClientUtils.makeSearchAddress();
    }

    @Override
    public SpeechRecognitionManager.SpeechRecognitionResultInfo
            makeSpeechResult(long cityAsrId, long streetAsrId, String houseNumber) {
        return NavAppClientUtils.makeSpeechResult(cityAsrId, streetAsrId, houseNumber);
    }

    @Override
    public Track makeTrack() {
        return NavAppClientUtils.makeTrack();
    }

    @Override
    public TripCriteria makeTripCriteria() {
        return NavAppClientUtils.makeTripCriteria();
    }

    /**
     * Returns a new concrete builder on each call, not a handler-backed proxy.
     */
    @Override
    public TripParameterBuilder makeTripParameterBuilder() {
        return NavAppClientUtils.makeTripParameterBuilder();
    }

    @Override
    public VehicleProfile makeVehicleProfile() {
        return NavAppClientUtils.makeVehicleProfile();
    }

    @Override
    public VehicleStatus makeVehicleStatus() {
        return NavAppClientUtils.makeVehicleStatus();
    }

    /**
     * The name goes to the String overload in NavAppClientUtils, which stores it as the value for
     * getSearchAddress.
     */
    @Override
    public Routeable makeRouteable(double latitude, double longitude, String name) {
        return NavAppClientUtils.makeRouteable(latitude, longitude, name, Build.Version.API_LEVEL);
    }

    /**
     * The SearchAddress is converted into an Address data object before being attached. A null
     * address leads to a null address being recorded on the routeable.
     */
    @Override
    public Routeable makeRouteable(double latitude, double longitude, SearchAddress address) {
        return NavAppClientUtils.makeRouteable(latitude, longitude, address, Build.Version.API_LEVEL);
    }
}
