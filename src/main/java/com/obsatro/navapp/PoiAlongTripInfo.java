package com.obsatro.navapp;

import com.obsatro.navapp.internals.Callback;
import com.obsatro.navapp.internals.Data;
import com.obsatro.navapp.internals.Since;

import java.util.List;

/**
 * Class for information about Pois Along Trip.
 */
@Since(11)
public interface PoiAlongTripInfo extends Data {
    /**
     * Kind of POI. Pair it with getOffsetAlongTripMeters to place each entry along the trip.
     */
    enum Type {
        TRUCK_STOP,
        FUEL_STATION
    }

    /**
     * Get the type of POI.
     *
     * @return the type
     */
    Type getType();

    /**
     * Get the offset along the trip in meters.
     *
     * @return the offset in meters
     */
    double getOffsetAlongTripMeters();

    /**
     * Listener receiving the POIs along the trip.
     */
    interface Listener extends Callback {
        /**
         * @param poiAlongTripInfo the POIs along the trip
         */
        void onPoiAlongTripInfo(List<PoiAlongTripInfo> poiAlongTripInfo);
    }
}
