package com.obsatro.navapp;

import com.obsatro.navapp.internals.ApiType;

/**
 * Generic utils interface through which some interesting resources can be obtained.
 */
public interface Utils {
    /**
     * High level way of getting info about the map and its configuration
     *
     * @param mapInfoListener call back listener
     */
    @ApiType(ApiType.Type.ONESHOT)
    public void getMapInfo(MapInfo.Listener mapInfoListener);

    /**
     * Interface for obtaining info from the Map that is not related to any Trip.
     */
    @ApiType(ApiType.Type.ONESHOT)
    public void getNDSMapUpdateNetworkTypes(NDSMapUpdateNetworkType.Listener listener);

    /**
     * Gives information about which network type is set at the moment and which network type will
     * be set. For example: if no active trip exists and another network type is set using
     * setNDSMapUpdateNetworkTypes(), then the active network type will be the network type which
     * was set before and the future network type will be the new one
     *
     * @param networkInfo the new network type that you want to be used
     * @param listener called back with the result
     *
     */
    @ApiType(ApiType.Type.ONESHOT)
    public void setNDSMapUpdateNetworkTypes(NDSMapUpdateNetworkType networkInfo,
                                            NDSMapUpdateNetworkType.Listener listener);

    /**
     * Gets the vehicle profile from NavApp asynchronously. Field values will not reliable be
     * correct if they were set when no trip was active.
     * <p/>
     * <b>Warning:</b> only available for Android 3.0+
     *
     * @param vehicleProfileListener call back for receiving result from NavApp
     */
    @ApiType(ApiType.Type.ONESHOT)
    public void getVehicleProfile(VehicleProfile.Listener vehicleProfileListener);

    /**
     * Asynchronously sets a vehicle profile to NavApp. Setting a vehicle profile from the Sdk is
     * only possible if SetVehicleProfileModificationRestricted() is called with false first.
     * <p/>
     * <b>Warning:</b> only available for Android 3.0+
     *
     * @param profile the vehicle profile to set
     * @param vehicleProfileListener call back containing any errors from setting the VehicleProfile.
     * @see VehicleProfile
     */
    @ApiType(ApiType.Type.ONESHOT)
    public void setVehicleProfile(VehicleProfile profile,
                                  VehicleProfile.Listener vehicleProfileListener);

    /**
     * Asynchronously fetches the possible ADR codes for a given category of HazardousMaterials.
     * <br/><br/>For the ADR codes you might enter invalid codes such as: "ABCD!", which are
     * "ADR" coded but do not exist in the ADR standard. Invalid codes will still be returned but
     * will not disable access to the route calculation options.
     *
     * @param vehicleCargo defines which category of Vehicle Cargo is currently carried by the
     *            vehicle.
     * @param listener the dangerousCargoListener with onInfo(List<AdrCode>) callback which
     *            contains the ADR codes.
     */
    @ApiType(ApiType.Type.ONESHOT)
    public void getValidAdrCodes(DangerousCargoInfo.HazardousMaterials vehicleCargo, DangerousCargoInfo.Listener listener);

    /**
     * EXPERIMENTAL ONLY!
     * Asynchronously requests the vehicle status. This function will only return non-static members
     * of the vehicle (such as remaining range).
     * <p/>
     * <b>Warning:</b> only available for Android 3.0+
     */
    @ApiType(ApiType.Type.ONESHOT)
    public void getVehicleStatus(VehicleStatus.Listener listener);

    /**
     * EXPERIMENTAL ONLY!
     * Asynchronously sets the vehicle status. Only the non-static parts of the VehicleStatus object
     * will be processed (such as remaining range). The static members such as vehicle size, fuel
     * type, etc. are ignored here and should instead be set through the VehicleProfile.
     * <p/>
     * <b>Warning:</b> only available for Android 3.0+
     */
    @ApiType(ApiType.Type.ONESHOT)
    public void setVehicleStatus(VehicleStatus status, VehicleStatus.Listener listener);

    /**
     * EXPERIMENTAL ONLY!
     * Asynchronously sets whether vehicle profile modification by SDK is restricted. If vehicle
     * profile modification is restricted, calls to setVehicleProfile will fail (via Callback) in
     * NavApp.
     * <p/>
     * <b>Warning:</b> only available for Android 3.0+
     *
     * @param restrictModifications true to restrict modifications
     * @param listener called back with the result
     */
    @ApiType(ApiType.Type.ONESHOT)
    public void setVehicleProfileModificationRestricted(boolean restrictModifications,
                                                        VehicleProfileModificationRestrictedListener listener);

    /**
     * EXPERIMENTAL ONLY!
     * Asynchronously requests whether vehicle profile modification by SDK is restricted. If vehicle
     * profile modification is restricted, calls to setVehicleProfile will fail (via Callback) in
     * NavApp.
     * <p/>
     * <b>Warning:</b> only available for Android 3.0+
     *
     * @param listener called back with the result
     */
    @ApiType(ApiType.Type.ONESHOT)
    public void isVehicleProfileModificationRestricted(VehicleProfileModificationRestrictedListener listener);
}
