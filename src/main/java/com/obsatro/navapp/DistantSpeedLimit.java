package com.obsatro.navapp;

import com.obsatro.navapp.internals.Data;

/**
 * A speed limit ahead on the route.
 */
public interface DistantSpeedLimit extends Data {

    String getUUID();

    /**
     * The speed limit in meters per hour, so 50 km/h is 50000.
     */
    int getSpeedLimitInMetersPerHour();

    /**
     * Distance from the current position to where the limit starts.
     */
    int getOffsetInMeters();

    /**
     * True where the road has no speed limit.
     */
    boolean getIsUnLimitedSpeedLimit();
}
