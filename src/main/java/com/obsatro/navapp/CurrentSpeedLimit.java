package com.obsatro.navapp;

import com.obsatro.navapp.internals.Data;

/**
 * The speed limit at the current position.
 */
public interface CurrentSpeedLimit extends Data {

    /**
     * The speed limit in meters per hour, so 50 km/h is 50000.
     */
    int getSpeedLimitInMetersPerHour();

    /**
     * True where the road has no speed limit.
     */
    boolean getIsUnLimitedSpeedLimit();
}
